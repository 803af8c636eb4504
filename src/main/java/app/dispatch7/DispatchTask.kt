package app.dispatch7

/**
 * A posted action of one [kind] on [target], with [index] and [payload]. Its kinds (the web
 * player's event-bridge, playlist and script-interface actions, the consent SDK's TV screens,
 * ExoPlayer's listener and DRM dispatch, the activity-result registry) were created only by
 * classes that nothing creates (the player assembler, the JS bridges, the TV container screen), so
 * they were removed as dead code; an action of any kind is refused.
 */
class DispatchTask : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val target: Any?
    @JvmField
    val index: Int
    @JvmField
    val payload: Any?

    constructor(target: Any?, index: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.index = index
        this.payload = payload
    }

    /**
     * Takes payload before index, but stores the same fields as the first constructor.
     */
    constructor(target: Any?, payload: Any?, index: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.index = index
    }

    override fun run() {
        throw IllegalArgumentException("Unknown action kind: $kind")
    }
}
