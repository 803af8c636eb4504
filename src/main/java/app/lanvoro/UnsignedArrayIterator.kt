/*
 * Iterates a byte, int, long or short array as unsigned values, an AbstractList in order, or a
 * ReversedList's element descriptors. The constructor fixes a kind code that selects the branch
 * taken in hasNext and next. Arrays and lists count the index up from zero, while the ReversedList
 * form counts it down from its elementsCount.
 */
package app.lanvoro

import descriptors.PluginGeneratedDescriptor
import descriptors.ReversedList
import java.util.NoSuchElementException
import kotlin.collections.AbstractList

internal class UnsignedArrayIterator : Iterator<Any?> {
    /**
     * 0 to 3 for the primitive arrays, 4 for AbstractList, 5 for ReversedList.
     */
    private val kind: Int
    private val array: Any

    constructor(array: ByteArray) {
        this.kind = 0
        this.array = array
    }

    constructor(array: IntArray) {
        this.kind = 1
        this.array = array
    }

    constructor(array: LongArray) {
        this.kind = 2
        this.array = array
    }

    constructor(array: ShortArray) {
        this.kind = 3
        this.array = array
    }

    constructor(array: AbstractList<*>) {
        this.kind = 4
        this.array = array
    }

    constructor(array: ReversedList) {
        this.kind = 5
        this.array = array
        this.index = array.elementsCount
    }

    /**
     * This initializer runs before each secondary constructor body, so the start value set by the
     * ReversedList constructor is kept.
     */
    private var index: Int = 0

    override fun hasNext(): Boolean {
        return when (kind) {
            0 -> index < (array as ByteArray).size

            1 -> index < (array as IntArray).size

            2 -> index < (array as LongArray).size

            3 -> index < (array as ShortArray).size

            4 -> index < (array as AbstractList<*>).size

            else -> index > 0
        }
    }

    override fun next(): Any? =
        when (kind) {
            0 -> {
                // Each primitive branch checks bounds itself and throws with the failing index
                // before reading.
                if (index >= (array as ByteArray).size) throw NoSuchElementException(index.toString())
                array[index++].toUByte()
            }

            1 -> {
                if (index >= (array as IntArray).size) throw NoSuchElementException(index.toString())
                array[index++].toUInt()
            }

            2 -> {
                if (index >= (array as LongArray).size) throw NoSuchElementException(index.toString())
                array[index++].toULong()
            }

            3 -> {
                if (index >= (array as ShortArray).size) throw NoSuchElementException(index.toString())
                array[index++].toUShort()
            }

            4 -> {
                if (!hasNext()) throw NoSuchElementException()
                (array as AbstractList<*>)[index++]
            }

            else -> {
                // Walks the elements from first to last while counting down.
                val descriptor: PluginGeneratedDescriptor = array as ReversedList
                // With three elements index goes 3, 2, 1, reading positions 0, 1, 2; hasNext turns
                // false at 0.
                val i = index--
                descriptor.elementDescriptors[descriptor.elementsCount - i]
            }
        }
}
