/*
 * Each invocation builds a new CachedRecord for the owner, sized to the given width and height.
 */
package app.vast

import app.core.NimbusLifecycle

class AdViewFactory(
    private val owner: AdViewHost,
    private val width: Int,
    private val height: Int
) : () -> Any {
    override fun invoke(): CachedRecord {
        // The !! throws if the shared context reference is empty.
        return CachedRecord(NimbusLifecycle.contextRef.get()!!, owner).apply {
            targetWidth = this@AdViewFactory.width
            targetHeight = this@AdViewFactory.height
        }
    }
}
