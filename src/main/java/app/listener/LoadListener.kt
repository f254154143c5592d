/*
 * Declares two callbacks, onStart and onStop, that take no arguments.
 */
package app.listener

interface LoadListener {
    fun onStart()

    fun onStop()
}
