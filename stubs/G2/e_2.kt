// Stand-in for the GraphQL client library's renamed operation (Apollo Kotlin 3's Operation): its name,
// its document, and the writer of its variables (the members of the "variables" object).
package G2

interface e_2 {
    fun name(): String

    /** The operation's GraphQL document. */
    fun a(): String

    /** Writes the operation's variables as name/value pairs into an object the caller has begun. */
    fun b(writer: H2.a_2, customScalarAdapters: c_2)
}
