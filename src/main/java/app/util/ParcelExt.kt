/*
 * Writes and reads Date and SparseIntArray values in a Parcel, so each read must come in the same
 * order as its write.
 */
package app.util

import android.os.Parcel
import android.util.SparseIntArray
import java.util.Date

fun Parcel.readDate(): Date? {
    val time = readLong()
    // Null is written as -1, and any time at or below zero reads back as null, so a Date at or
    // before the epoch is lost.
    return if (time <= 0) null else Date(time)
}

fun Parcel.readSparseIntArray(): SparseIntArray {
    val array = SparseIntArray()
    repeat(readInt()) { array.put(readInt(), readInt()) }
    return array
}

fun Parcel.writeDate(date: Date?) = writeLong(date?.time ?: -1L)

fun Parcel.writeEnum(value: Enum<*>?) = writeString(value?.name)

/**
 * Writes the count first, then one key/value pair per entry, which is the layout that
 * readSparseIntArray expects.
 */
fun Parcel.writeSparseIntArray(array: SparseIntArray) = with(array) {
    writeInt(size())
    for (index in 0 until size()) {
        val key = keyAt(index)
        val value = get(key)
        writeInt(key)
        writeInt(value)
    }
}
