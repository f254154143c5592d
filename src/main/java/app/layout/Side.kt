/*
 * The four edges of a rectangle, listed clockwise starting from the left.
 */
package app.layout

enum class Side {
    LEFT, TOP, RIGHT, BOTTOM
}
