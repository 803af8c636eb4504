package app.holder

/**
 * Holds one UI property of a consent page in place, so that a merge can hand the same holder from
 * one page's data to another (the vendor list's page header text).
 */
class PropertyHolder {
    @JvmField var property: Any? = null

    override fun toString(): String = "PropertyHolder{property=$property}"
}
