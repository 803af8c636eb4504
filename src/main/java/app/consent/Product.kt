package app.consent

/**
 * One consent product of the signed-in account: its id and its kind (the kind groups the rows of
 * the consent list).
 */
class Product(
    @JvmField val id: String,
    private val kind: Int
) {
    fun getKind(): Int = kind

    override fun equals(other: Any?): Boolean =
        other is Product && other.id == id && other.kind == kind

    override fun hashCode(): Int = id.hashCode() * 31 + kind

    override fun toString(): String = "Product(id=$id, kind=$kind)"
}
