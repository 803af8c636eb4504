/*
 * Zero-argument function; its shared INSTANCE builds a new v9.H_2 from s0_2.a and v9.g_2.a on each
 * call.
 */
package app.serial

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

import v9.s0_2

class OrientationSerializerFactory(arity: Int) : Lambda<Any>(arity), Function0<Any> {
    override fun invoke(): Any = v9.H_2(
        s0_2.a, v9.g_2.a,
        1
    )

    companion object {
        @JvmField
        val INSTANCE = OrientationSerializerFactory(0)
    }
}
