package aboutapp

import androidx.fragment.app.Fragment

class AboutAppFragment : Fragment() {

    companion object {
        fun newInstance(): AboutAppFragment = AboutAppFragment()
    }
}
