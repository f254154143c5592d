/*
 * Fragment that only asks the app component to inject it; newInstance builds it without arguments.
 */
package additional

import app.branch.select.InjectedFragment
import di.AppComponent

class AdditionalFragment : InjectedFragment() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): AdditionalFragment = AdditionalFragment()
    }
}
