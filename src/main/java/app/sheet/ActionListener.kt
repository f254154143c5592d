/*
 * Declares a listener with two no-argument callbacks, onAction and onDismiss.
 */
package app.sheet

interface ActionListener {
    fun onAction()
    fun onDismiss()
}
