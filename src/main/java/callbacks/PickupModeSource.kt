/*
 * Reports whether pickup is chosen instead of delivery for the caller.
 */
package callbacks

interface PickupModeSource {
    fun isPickupModeActive(): Boolean
}
