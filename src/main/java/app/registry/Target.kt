package app.registry

import app.ads2.Child
import app.ads2.ConceptionAttempt

/**
 * Holds an optional [Child] and an optional [ConceptionAttempt].
 */
data class Target(
    val child: Child?,
    val ttc: ConceptionAttempt?,
)
