package app.imageloader

import app.delegate.DelegatingListener
import com.bumptech.glide.RequestBuilder

/**
 * Puts the image into a listener target (ImageTarget and the other DelegatingListener targets)
 * through a [BitmapTarget], which the listener keeps as its delegate, so that a later clear or
 * cancel of the listener's request finds it.
 */
@Suppress("UNCHECKED_CAST")
fun ImageRequest.into(target: DelegatingListener) {
    val bitmapTarget = BitmapTarget(target)
    target.delegate = bitmapTarget
    (builder as RequestBuilder<Any>).into(bitmapTarget)
}
