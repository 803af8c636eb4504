/*
 * Optional replacements for the not-engaged, engaged and linked cards; toString prints them under
 * the label DataOverride.
 */
package app.registry

data class RegistryBuilderOverride(
    val notEngaged: RegistryBuilderContent?,
    val engaged: RegistryBuilderContent?,
    val linked: RegistryBuilderContent?
) {
    override fun toString(): String =
        "DataOverride(notEngaged=$notEngaged, engaged=$engaged, linked=$linked)"
}
