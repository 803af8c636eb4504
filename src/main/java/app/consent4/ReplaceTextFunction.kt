/*
 * Replaces the range p2 to p3 of a builder with the string p4 and returns that same builder. Kind
 * 0 expects a SpannableStringBuilder and any other kind a StringBuilder; other argument types
 * throw ClassCastException.
 */
package app.consent4

import android.text.SpannableStringBuilder

class ReplaceTextFunction(val kind: Int) :
    Function4<Any?, Any?, Any?, Any?, CharSequence?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): CharSequence? =
        when (kind) {
            0 -> {
                (p1 as SpannableStringBuilder).replace(p2 as Int, p3 as Int, p4 as String)
            }
            else -> {
                (p1 as StringBuilder).replace(p2 as Int, p3 as Int, p4 as String)
            }
        }
}
