/*
 * Deep-copies a Serializable object by writing it to an in-memory byte stream and reading it back;
 * every object reachable from it must be Serializable, otherwise writeObject throws.
 */
package com.foodsoul.data.dto

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Глубокая копия объекта через сериализацию: копируются и вложенные списки.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Serializable> T.deepCopy(): T {
    val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(this) } }
    return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
}
