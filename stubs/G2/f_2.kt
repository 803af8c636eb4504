// Stand-in for the GraphQL client library's renamed "absent" optional value (Apollo Kotlin 3's
// Optional.Absent): a variable or input field that is not sent at all.
package G2

class f_2 private constructor() : k6.e_2<Nothing>() {
    override fun getOrNull(): Nothing? = null

    override fun toString(): String = "Absent"

    companion object {
        @JvmField
        val e = f_2()
    }
}
