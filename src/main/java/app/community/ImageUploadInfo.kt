package app.community

/**
 * The upload slot the status service hands out for a private image: the id the image will have
 * and the URL its bytes go to. UploadPrivateImageCommand makes one only when both are non-empty.
 */
data class ImageUploadInfo(
    val imageId: String,
    val uploadUrl: String
)
