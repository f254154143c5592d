/*
 * Holds pending results per key until dispatchResults hands each one to the listener registered
 * under that key and removes it. A result whose key has no listener stays queued. Each key keeps
 * only the latest result and the latest listener.
 */
package com.foodsoul.presentation.base.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.navigation.ResultListener

/**
 * Передача результатов между экранами: результат ждёт, пока навигатор не исполнит команды,
 * и достаётся слушателю, зарегистрированному под тем же ключом
 */
object FSResultHandler {

    private val listeners = mutableMapOf<String, ResultListener>()
    private val results = mutableMapOf<String, Any?>()

    fun registerListener(key: String, owner: LifecycleOwner, listener: ResultListener) {
        listeners[key] = listener
        // On ON_DESTROY the key is removed only if it still maps to this listener, so a newer
        // registration under the same key survives.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && listeners[key] === listener) listeners.remove(key)
        })
    }

    fun sendResult(key: String, data: Any?) {
        results[key] = data
    }

    fun dispatchResults() {
        // filter copies the matching keys first, so removing results does not modify the map while
        // it is being iterated.
        results.keys.filter { it in listeners }.forEach { key ->
            listeners[key]?.onResult(results.remove(key))
        }
    }
}
