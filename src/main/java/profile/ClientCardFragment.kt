package profile

import androidx.fragment.app.Fragment
import com.foodsoul.data.dto.vacancies.ClientCardType

class ClientCardFragment : Fragment() {

    companion object {
        fun newInstance(code: String?, type: ClientCardType): ClientCardFragment = ClientCardFragment()
    }
}
