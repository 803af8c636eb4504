// Stand-in for the GraphQL client library's renamed JSON writer over an okio sink (Apollo Kotlin 3's
// BufferedSinkJsonWriter): writes compact JSON straight into the request body.
package H2

import okio.BufferedSink

class a_2(private val sink: BufferedSink) : b_2 {

    // For each open object or array: whether a member was already written (a comma comes first).
    private val hasMember = ArrayList<Boolean>()
    private var afterName = false

    private fun beforeValue() {
        if (afterName) {
            afterName = false
            return
        }
        val last = hasMember.lastIndex
        if (last >= 0) {
            if (hasMember[last]) sink.writeUtf8(",")
            hasMember[last] = true
        }
    }

    private fun open(bracket: String): b_2 {
        beforeValue()
        sink.writeUtf8(bracket)
        hasMember.add(false)
        return this
    }

    /**
     * This removes whichever level is open, so "}" can end an array and "]" can end an object.
     * Apollo's BufferedSinkJsonWriter throws a nesting error in that case.
     */
    private fun close(bracket: String): b_2 {
        check(hasMember.isNotEmpty()) { "Nothing is open" }
        hasMember.removeAt(hasMember.lastIndex)
        sink.writeUtf8(bracket)
        return this
    }

    override fun u(): b_2 = open("{")

    override fun O(): b_2 = close("}")

    override fun y(): b_2 = open("[")

    override fun v(): b_2 = close("]")

    override fun x(name: String): b_2 {
        beforeValue()
        string(name)
        sink.writeUtf8(":")
        afterName = true
        return this
    }

    override fun G(value: String): b_2 {
        beforeValue()
        string(value)
        return this
    }

    override fun l(value: Boolean): b_2 {
        beforeValue()
        sink.writeUtf8(value.toString())
        return this
    }

    override fun g(value: Double): b_2 = value(value)

    override fun value(value: Number): b_2 {
        beforeValue()
        sink.writeUtf8(value.toString())
        return this
    }

    override fun nullValue(): b_2 {
        beforeValue()
        sink.writeUtf8("null")
        return this
    }

    private fun string(value: String) {
        val out = StringBuilder(value.length + 2).append('"')
        for (c in value) {
            when {
                c == '"' -> out.append("\\\"")
                c == '\\' -> out.append("\\\\")
                c == '\n' -> out.append("\\n")
                c == '\r' -> out.append("\\r")
                c == '\t' -> out.append("\\t")
                c < ' ' || c == '\u2028' || c == '\u2029' -> out.append(String.format("\\u%04x", c.code))
                else -> out.append(c)
            }
        }
        sink.writeUtf8(out.append('"').toString())
    }
}
