/*
 * Pairs an optional Child with an optional ConceptionAttempt; either or both may be null.
 */
package app.forms2

import app.ads2.Child
import app.ads2.ConceptionAttempt

data class Target(
    val child: Child?,
    val ttc: ConceptionAttempt?
)
