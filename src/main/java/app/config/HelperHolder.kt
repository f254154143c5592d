/*
 * Declares an empty holder object with no members.
 */
package app.config

object HelperHolder {

}
