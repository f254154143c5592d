package app.navigation

import app.branch.select.BaseFragment2
import com.foodsoul.presentation.base.navigation.FSResultHandler

fun BaseFragment2.listenForResult(key: String, listener: ResultListener) {
    FSResultHandler.registerListener(key, this, listener)
}

fun BaseFragment2.postResult(key: String, data: Any) {
    FSResultHandler.sendResult(key, data)
}
