/*
 * A growable FIFO queue of ints in a power-of-two array, where head is the next slot to read, tail
 * is the next slot to write, and mask wraps indices.
 */
package app.collections;

public final class IntRingBuffer {
    public int[] elements;
    public int head;
    public int tail;
    public int mask;

    public IntRingBuffer() {
        // bitCount(8) is 1, so capacity stays 8 and mask is 7.
        int n = 8;
        if (Integer.bitCount(8) != 1) {
            n = Integer.highestOneBit(7) << 1;
        }
        this.elements = new int[n];
        this.mask = n - 1;
    }

    public final void addLast(int value) {
        this.elements[this.tail] = value;
        this.tail = (this.tail + 1) & this.mask;
        // Equal head and tail would also mean empty, so the buffer grows as soon as a write fills
        // it.
        if (this.tail != this.head) {
            return;
        }
        // Buffer is full: double the capacity and unwrap the contents.
        int length = this.elements.length;
        // With length 8 and head 3, slots 3 to 7 move to 0 to 4 and slots 0 to 2 move to 5 to 7,
        // giving head 0 and tail 8.
        int headCount = length - this.head;
        int newCapacity = length << 1;
        if (newCapacity < 0) {
            throw new RuntimeException("Max array capacity exceeded");
        }
        int[] grown = new int[newCapacity];
        kotlin.collections.ArraysKt.copyInto(this.elements, grown, 0, this.head, length);
        kotlin.collections.ArraysKt.copyInto(this.elements, grown, headCount, 0, this.head);
        this.elements = grown;
        this.head = 0;
        this.tail = length;
        this.mask = this.elements.length - 1;
    }

    public final int removeFirst() {
        if (this.head == this.tail) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int value = this.elements[this.head];
        this.head = (this.head + 1) & this.mask;
        return value;
    }

    public final int get(int index) {
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.elements[head + index & mask];
    }


    public final int size() {
        // With head 6, tail 2 and mask 7, (2 - 6) & 7 is 4.
        return (this.tail - this.head) & this.mask;
    }
}
