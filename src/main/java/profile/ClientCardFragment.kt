/*
 * Fragment whose shown behaviour is limited to injecting itself from the app component; instances
 * come from newInstance.
 */
package profile

import app.branch.select.InjectedFragment
import com.foodsoul.data.dto.vacancies.ClientCardType
import di.AppComponent

class ClientCardFragment : InjectedFragment() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(code: String?, type: ClientCardType): ClientCardFragment = ClientCardFragment()
    }
}
