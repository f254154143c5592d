/*
 * Fragment whose only own work is asking the app component to inject it; newInstance creates it
 * with no arguments.
 */
package aboutapp

import app.branch.select.InjectedFragment
import di.AppComponent

class AboutAppFragment : InjectedFragment() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): AboutAppFragment = AboutAppFragment()
    }
}
