/*
 * Starts StringBuilders from nullable strings; a null part is appended as the text null.
 */
package solver

object StringBuilders {
    @JvmStatic
    fun startWith(text: String?): StringBuilder = StringBuilder().append(text)

    @JvmStatic
    fun join(first: String?, second: String?): StringBuilder = StringBuilder().append(first).append(second)
}
