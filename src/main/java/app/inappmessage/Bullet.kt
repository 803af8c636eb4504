/*
 * Holds one bullet entry's title and text, both of which may be null.
 */
package app.inappmessage

data class Bullet(
    val title: String?,
    val text: String?
)
