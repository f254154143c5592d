/*
 * Extension functions that let an InjectedFragment register a keyed result listener or send a
 * result, both delegating to FSResultHandler.
 */
package app.navigation

import app.branch.select.InjectedFragment
import com.foodsoul.presentation.base.navigation.FSResultHandler

fun InjectedFragment.listenForResult(key: String, listener: ResultListener) {
    FSResultHandler.registerListener(key, this, listener)
}

fun InjectedFragment.postResult(key: String, data: Any) {
    FSResultHandler.sendResult(key, data)
}
