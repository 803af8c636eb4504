package app.share

/**
 * The logo shown over shared or played content: its image, whether it fades, its margin and
 * corner, and the link it opens. Read from and written to JSON by AbstractEncoder.
 */
class ShareInfo {
    var imageFile: String? = null
    var fades: Boolean? = null
    var margin: Int? = null
    var position: String? = null
    var webLink: String? = null
}
