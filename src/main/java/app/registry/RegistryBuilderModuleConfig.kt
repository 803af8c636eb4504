/*
 * Groups the four required content cards by feed stage with an optional per-pregnancy override
 * list.
 */
package app.registry

data class RegistryBuilderModuleConfig(
    val notEngaged: RegistryBuilderContent,
    val engaged: RegistryBuilderContent,
    val linked: RegistryBuilderContent,
    val parenting: RegistryBuilderContent,
    val pregnancy: ArrayList<PregnancyRegistryData>?
)
