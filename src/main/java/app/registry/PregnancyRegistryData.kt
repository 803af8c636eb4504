/*
 * Pairs a parsed pregnancy schedule with its optional registry content overrides; toString labels
 * the schedule field as schedule.
 */
package app.registry

import schedule.PregnancyData
import schedule.PregnancyDataProvider

data class PregnancyRegistryData(
    override val pregnancy: PregnancyData?,
    val data: RegistryBuilderOverride?
) : PregnancyDataProvider {
    override fun toString(): String = "PregnancyData(schedule=$pregnancy, data=$data)"
}
