package aboutapp

import app.branch.select.BaseFragment2
import di.AppComponent

class AboutAppFragment : BaseFragment2() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): AboutAppFragment = AboutAppFragment()
    }
}
