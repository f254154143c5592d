package additional

import androidx.fragment.app.Fragment

class AdditionalFragment : Fragment() {

    companion object {
        fun newInstance(): AdditionalFragment = AdditionalFragment()
    }
}
