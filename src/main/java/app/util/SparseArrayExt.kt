/*
 * Deletes a list of keys from a SparseArray, and checks whether it is empty.
 */
package app.util

import android.util.SparseArray

fun <T> SparseArray<T>.removeKeys(ids: List<Int>) = ids.forEach(::delete)

fun <T> SparseArray<T>.isEmpty() = size() == 0
