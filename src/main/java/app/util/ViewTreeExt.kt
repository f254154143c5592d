/*
 * Exposes a view's nested descendants and its direct children as lazy sequences.
 */
package app.util

import android.view.View
import kotlin.sequences.Sequence

fun View.descendants(): Sequence<View> = ViewTreeSequence(this)

fun View.children(): Sequence<View> = ViewChildrenSequence(this)
