package app.cancel

import B0.q_2
import N2.y_2
import U2.z_2
import android.graphics.Bitmap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.network2.u_2
import java.io.ByteArrayOutputStream

/**
 * One class serves several unrelated roles, chosen by the constructor through kind. data and count
 * are reinterpreted per role, and each method casts data to the type its role expects. Calling a
 * method meant for another kind throws ClassCastException.
 */
class PcUiParser : Z2.b_2<Bitmap, ByteArray> {
    @JvmField
    val kind: Int

    @JvmField
    var data: Any? = null

    @JvmField
    var count: Int = 0

    /**
     * configuration is not kept. count starts at 0 and serves as the object nesting depth in
     * read().
     */
    constructor(configuration: w9.g_2, lexer: A4.a_2) {
        kind = 9
        data = lexer
    }

    /**
     * Kind 8 leaves data null. append, ensureCapacity, release and toString cast it to CharArray,
     * so a CharArray must be assigned first. Every kind not listed here gets an 8-byte u_2 scratch
     * buffer, which readUint relies on.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                data = Bitmap.CompressFormat.JPEG
                // JPEG at quality 100, the compress settings that a() reads back.
                count = 100
            }
            5 -> data = HashMap<Any?, Any?>()
            6 -> {
                count = 255
                data = null
            }
            // Initial capacity of 32 for add(); count starts at 0 as the size.
            7 -> data = LongArray(32)
            8 -> {}
            else -> data = u_2(8)
        }
    }

    constructor(routes: ArrayList<*>) {
        kind = 0
        data = routes
    }

    constructor(value: N2.i_2, count: Int) {
        kind = 1
        data = value
        this.count = count
    }

    /**
     * Compresses using the format and quality set for kind 3. The bitmap is read before recycle()
     * is called, and the resource must not be used after this returns.
     */
    override fun a(resource: y_2<Bitmap>, options: L2.i_2): y_2<ByteArray> {
        val stream = ByteArrayOutputStream()
        resource.get().compress(data as Bitmap.CompressFormat, count, stream)
        resource.recycle()
        return z_2(stream.toByteArray())
    }

    /**
     * Appends to the growable long list. When full, capacity doubles, for example 32 to 64. copyOf
     * zero-fills the new tail, and count is the logical size.
     */
    fun add(value: Long) {
        val size = count
        val values = data as LongArray
        if (size == values.size) {
            data = values.copyOf(size * 2)
        }
        (data as LongArray)[count++] = value
    }

    /**
     * Grows even when the needed size exactly equals the current capacity, so one spare slot
     * always remains. The new size is the larger of the need and twice oldSize. Example: capacity
     * 16, oldSize 10, additional 6 needs 16, so it grows to max(16, 20) = 20.
     */
    fun ensureCapacity(oldSize: Int, additional: Int) {
        val newSize = additional + oldSize
        val chars = data as CharArray
        if (chars.size <= newSize) {
            data = chars.copyOf(newSize.coerceAtLeast(oldSize * 2))
        }
    }

    /**
     * Bounds are checked against count, not array capacity. Slots past count are zero padding from
     * growth.
     */
    fun get(index: Int): Long {
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException("Invalid index $index, size is $count")
        }
        return (data as LongArray)[index]
    }

    fun hasNext(): Boolean = count < (data as ArrayList<*>).size

    fun hasValue(): Boolean = (data as r2.a_2?) != null

    fun read(): JsonElement {
        val lexer = data as A4.a_2
        val token = lexer.v()
        if (token == TOKEN_STRING) {
            return readValue(true)
        }
        if (token == TOKEN_OTHER) {
            return readValue(false)
        }
        if (token == TOKEN_BEGIN_OBJ) {
            val result: JsonElement
            // Deeply nested objects switch to a heap-based recursion to avoid overflowing the stack
            if (++count != 200) {
                // lastToken starts as the opening-brace token. If the loop never runs, as in "{}",
                // it stays BEGIN_OBJ and the closing brace is consumed after the loop.
                var lastToken = lexer.i(TOKEN_BEGIN_OBJ)
                if (lexer.v() == TOKEN_COMMA) {
                    A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
                }
                val content = LinkedHashMap<String, JsonElement>()
                while (lexer.e()) {
                    val key = lexer.l()
                    lexer.i(TOKEN_COLON)
                    content[key] = read()
                    // h() consumes the separator after each value. A comma continues the loop;
                    // anything other than a closing brace is an error.
                    lastToken = lexer.h()
                    if (lastToken == TOKEN_COMMA) {
                        continue
                    }
                    if (lastToken != TOKEN_END_OBJ) {
                        A4.a_2.s(lexer, "Expected end of the object or comma", 0, 6)
                    }
                    break
                }
                // Example: "{"a":1,}" leaves lastToken as COMMA once e() turns false, which is
                // reported as a trailing comma. A normally closed object already consumed its
                // brace through h().
                if (lastToken == TOKEN_BEGIN_OBJ) {
                    lexer.i(TOKEN_END_OBJ)
                } else if (lastToken == TOKEN_COMMA) {
                    A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
                }
                result = JsonObject(content)
            } else {
                // Inside the deep path, objects are read by readObject in heap-allocated frames.
                // Any other token goes back through read().
                result = DeepRecursiveFunction<Unit, JsonElement> {
                    if ((data as A4.a_2).v() == TOKEN_BEGIN_OBJ) readObject() else read()
                }.invoke(Unit)
            }
            // The depth is restored only on a normal return. A call that throws from the lexer
            // leaves count raised.
            count--
            return result
        }
        if (token != TOKEN_BEGIN_LIST) {
            A4.a_2.s(lexer, "Cannot begin reading element, unexpected token: $token", 0, 6)
        }
        return readArray()
    }

    /**
     * Same object grammar as the inline branch of read(), but nested values go through
     * callRecursive so deep inputs don't grow the thread stack.
     */
    private suspend fun DeepRecursiveScope<Unit, JsonElement>.readObject(): JsonElement {
        val lexer = data as A4.a_2
        var lastToken = lexer.i(TOKEN_BEGIN_OBJ)
        if (lexer.v() == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
        }
        val content = LinkedHashMap<String, JsonElement>()
        while (lexer.e()) {
            val key = lexer.l()
            lexer.i(TOKEN_COLON)
            val element = callRecursive(Unit)
            content[key] = element
            lastToken = lexer.h()
            if (lastToken == TOKEN_COMMA) {
                continue
            }
            if (lastToken != TOKEN_END_OBJ) {
                A4.a_2.s(lexer, "Expected end of the object or comma", 0, 6)
            }
            break
        }
        if (lastToken == TOKEN_BEGIN_OBJ) {
            lexer.i(TOKEN_END_OBJ)
        } else if (lastToken == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
        }
        return JsonObject(content)
    }

    /**
     * Same leading-comma, trailing-comma and empty-container rules as objects. Only the
     * missing-separator error reports the lexer position.
     */
    fun readArray(): JsonArray {
        val lexer = data as A4.a_2
        var lastToken = lexer.h()
        if (lexer.v() == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
        }
        val elements = ArrayList<JsonElement>()
        while (lexer.e()) {
            elements.add(read())
            lastToken = lexer.h()
            if (lastToken != TOKEN_COMMA) {
                val isEnd = lastToken == TOKEN_END_LIST
                val position = lexer.b
                if (!isEnd) {
                    A4.a_2.s(lexer, "Expected end of the array or comma", position, 4)
                }
            }
        }
        // An empty array "[]" never enters the loop, so the closing bracket is consumed here.
        if (lastToken == TOKEN_BEGIN_LIST) {
            lexer.i(TOKEN_END_LIST)
        } else if (lastToken == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
        }
        return JsonArray(elements)
    }

    /**
     * Reads a variable-length unsigned integer without advancing input, since peekFully only
     * peeks. The number of leading zero bits in the first byte gives the count of extra bytes, and
     * the first set bit is a marker that is cleared. For example, 0x81 gives 1 using one byte, and
     * 0x40 0x05 gives 5 using two bytes.
     */
    fun readUint(input: q_2): Long {
        val scratch = data as u_2
        var index = 0
        input.peekFully(scratch.a, 0, 1)
        val firstByte = scratch.a[0].toInt() and 0xff
        // A first byte of zero has no marker bit. It returns Long.MIN_VALUE as a sentinel and
        // leaves count unchanged.
        if (firstByte == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        var length = 0
        // A nonzero byte always has a set bit, so length is at most 7. Together with the first
        // byte that fits the 8-byte scratch buffer allocated for this role.
        while ((firstByte and mask) == 0) {
            mask = mask shr 1
            length++
        }
        var value = firstByte and mask.inv()
        input.peekFully(scratch.a, 1, length)
        while (index < length) {
            val bytes = scratch.a
            // Pre-increment: the extra bytes sit at positions 1..length, after the first byte at
            // 0.
            index++
            value = (bytes[index].toInt() and 0xff) + (value shl 8)
        }
        // count accumulates the total bytes peeked across calls, including the first byte.
        count = length + 1 + count
        return value.toLong()
    }

    /**
     * Only an unquoted literal null becomes JsonNull. A quoted "null" stays a string primitive.
     */
    fun readValue(isString: Boolean): JsonPrimitive {
        val lexer = data as A4.a_2
        val content: String = if (!isString) {
            lexer.m()
        } else {
            lexer.l()
        }
        if (!isString && content == "null") {
            return JsonNull
        }
        return w9.p_2(content, isString, null)
    }

    /**
     * Returns the char buffer to the shared pool, but only while the pooled total stays under
     * x9.c_2.a. Otherwise the array is simply dropped. The pool is shared, so it is updated under
     * its own lock.
     */
    fun release() {
        val pool = x9.d_2.c
        val chars = data as CharArray
        synchronized(pool) {
            val pooledSize = pool.a
            if (chars.size + pooledSize < x9.c_2.a) {
                pool.a = pooledSize + chars.size
                @Suppress("UNCHECKED_CAST")
                (pool.b as ArrayDeque<CharArray>).addLast(chars)
            }
        }
    }

    /**
     * Empty text is a no-op. count is the used length, and the buffer is grown before copying so
     * the write never runs past the array.
     */
    fun append(text: String) {
        val length = text.length
        if (length == 0) {
            return
        }
        ensureCapacity(count, length)
        val chars = data as CharArray
        val position = count
        text.toCharArray(chars, position, 0, text.length)
        count += length
    }

    /**
     * For kind 8 this gives the first count chars of the buffer.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> String(data as CharArray, 0, count)
            else -> super.toString()
        }
    }

    companion object {
        private const val TOKEN_OTHER: Byte = 0
        private const val TOKEN_STRING: Byte = 1
        private const val TOKEN_COMMA: Byte = 4
        private const val TOKEN_COLON: Byte = 5
        private const val TOKEN_BEGIN_OBJ: Byte = 6
        private const val TOKEN_END_OBJ: Byte = 7
        private const val TOKEN_BEGIN_LIST: Byte = 8
        private const val TOKEN_END_LIST: Byte = 9
    }
}
