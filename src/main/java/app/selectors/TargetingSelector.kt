package app.selectors

import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.breastfeeding.FeedingUtils
import app.breastfeeding.RendererFactory
import app.breastfeeding.Target

/**
 * Picks the profile's current target (an unborn child, an active attempt to conceive, a healing
 * record, then a born child) for the alarms of the given kind.
 */
class TargetingSelector(@JvmField val kind: Int) : RendererFactory {

    override fun create(
        children: Array<Child>,
        records: Array<MemoryRecord>,
        conception: ConceptionAttempt?
    ): Target = FeedingUtils.pickSyncSource(children, records, conception)
}
