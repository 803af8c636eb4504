// Stand-in for the GraphQL client library's renamed JSON writer contract (Apollo Kotlin 3's
// JsonWriter): objects (u/O), arrays (y/v), names (x) and values.
package H2

interface b_2 {
    fun u(): b_2
    fun O(): b_2
    fun y(): b_2
    fun v(): b_2
    fun x(name: String): b_2
    fun G(value: String): b_2
    fun l(value: Boolean): b_2
    fun g(value: Double): b_2
    fun value(value: Number): b_2
    fun nullValue(): b_2
}
