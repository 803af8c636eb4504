/*
 * Zero-argument function; each call builds a new r9.a_2 named "resize" over Resize, with no
 * annotations.
 */
package app.serial

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ResizeSerializerFactory(arity: Int) : Lambda<Any>(arity), Function0<Any> {
    override fun invoke(): Any = r9.a_2("resize", Resize, arrayOf<Annotation>())

    companion object {
        @JvmField
        val INSTANCE = ResizeSerializerFactory(0)
    }
}
