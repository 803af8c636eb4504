// Stand-in for the GraphQL client library's renamed built-in adapters (Apollo Kotlin 3's Adapters):
// the nullable String (d), Int (e) and Boolean (f) adapters, an input object wrapper (b) and a given
// optional value wrapper (c).
package G2

object b_2 {

    @JvmField
    val d: a_2<String?> = object : a_2<String?> {
        override fun u(writer: H2.b_2, customScalarAdapters: c_2, value: String?) {
            if (value == null) writer.nullValue() else writer.G(value)
        }
    }

    @JvmField
    val e: a_2<Int?> = object : a_2<Int?> {
        override fun u(writer: H2.b_2, customScalarAdapters: c_2, value: Int?) {
            if (value == null) writer.nullValue() else writer.value(value)
        }
    }

    @JvmField
    val f: a_2<Boolean?> = object : a_2<Boolean?> {
        override fun u(writer: H2.b_2, customScalarAdapters: c_2, value: Boolean?) {
            if (value == null) writer.nullValue() else writer.l(value)
        }
    }

    /** Writes an input object: the wrapped adapter writes its fields between the object's braces. */
    @JvmStatic
    fun <T> b(adapter: a_2<T>): ObjectAdapter<T> = ObjectAdapter(adapter)

    /** Writes a given optional value through the wrapped adapter. */
    @JvmStatic
    fun <T> c(adapter: a_2<T>): PresentAdapter<T> = PresentAdapter(adapter)

    class ObjectAdapter<T>(private val wrapped: a_2<T>) {
        fun u(writer: H2.b_2, customScalarAdapters: c_2, value: T) {
            writer.u()
            wrapped.u(writer, customScalarAdapters, value)
            writer.O()
        }
    }

    class PresentAdapter<T>(private val wrapped: a_2<T>) {
        /** A left-out value can't be written: its name must not be written either. */
        fun L(writer: H2.b_2, customScalarAdapters: c_2, value: k6.e_2<T>) {
            check(value !is f_2) { "An absent value can't be written" }
            @Suppress("UNCHECKED_CAST")
            wrapped.u(writer, customScalarAdapters, value.getOrNull() as T)
        }
    }
}
