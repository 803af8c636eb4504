/*
 * A state carrying a URL, an optional label and an enabled flag that starts false.
 */
package app.tracking2

class UrlState(
    val url: String,
    val label: String?
) : State {

    var enabled: Boolean = false

}
