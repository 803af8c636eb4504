// Stand-in for the GraphQL client library's renamed value adapter (Apollo Kotlin 3's Adapter, the
// writing half): writes one value of type T to a JSON writer.
package G2

interface a_2<T> {
    fun u(writer: H2.b_2, customScalarAdapters: c_2, value: T)
}
