package profile

import app.branch.select.BaseFragment2
import com.foodsoul.data.dto.vacancies.ClientCardType
import di.AppComponent

class ClientCardFragment : BaseFragment2() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(code: String?, type: ClientCardType): ClientCardFragment = ClientCardFragment()
    }
}
