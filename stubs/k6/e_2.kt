// Stand-in for the GraphQL client library's renamed optional value (Apollo Kotlin 3's Optional; the
// registry serves only other major versions): a variable or input field that is either given
// (app.adapter.Present, even when its value is null) or left out (G2.f_2).
package k6

abstract class e_2<out V> {
    /** The given value, or null when the value is left out. */
    abstract fun getOrNull(): V?
}
