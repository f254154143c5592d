package additional

import app.branch.select.BaseFragment2
import di.AppComponent

class AdditionalFragment : BaseFragment2() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): AdditionalFragment = AdditionalFragment()
    }
}
