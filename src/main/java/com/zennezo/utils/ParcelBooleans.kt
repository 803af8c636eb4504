package com.zennezo.utils

import android.os.Parcel
import androidx.collection.SparseArrayCompat

/** Writes -1 for null, 1 for true and 0 for false, as [readNullableBoolean] reads it. */
fun Parcel.writeNullableBoolean(value: Boolean?) {
    writeByte(if (value == null) -1 else if (value) 1 else 0)
}

fun Parcel.readNullableBoolean(): Boolean? {
    val value = readByte()
    return if (value.toInt() == -1) null else value.toInt() != 0
}

/** The size, then each key and its nullable value, as [readBooleanSparseArray] reads them. */
fun Parcel.writeBooleanSparseArray(array: SparseArrayCompat<Boolean>) {
    writeInt(array.size())
    for (i in 0 until array.size()) {
        writeInt(array.keyAt(i))
        writeNullableBoolean(array.valueAt(i))
    }
}

/** Adds the written entries to array; a null value is left out. */
fun Parcel.readBooleanSparseArray(array: SparseArrayCompat<Boolean>) {
    repeat(readInt()) {
        val key = readInt()
        readNullableBoolean()?.let { array.put(key, it) }
    }
}
