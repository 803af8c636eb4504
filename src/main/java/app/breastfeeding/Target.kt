/*
 * Groups an optional child, conception attempt and memory record.
 */
package app.breastfeeding

import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord

data class Target(
    val child: Child?,
    val ttc: ConceptionAttempt?,
    val healing: MemoryRecord?,
)
