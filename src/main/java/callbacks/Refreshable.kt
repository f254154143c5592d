/*
 * Gives a component one entry point to reload its content.
 */
package callbacks

interface Refreshable {
    fun refresh()
}
