// Stand-in for the GraphQL client library's renamed custom scalar adapters (Apollo Kotlin 3's
// CustomScalarAdapters). The app's operations use no custom scalars, so only the empty set exists.
package G2

class c_2 private constructor() {
    companion object {
        @JvmField
        val a = c_2()
    }
}
