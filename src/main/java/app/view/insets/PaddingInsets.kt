package app.view.insets

/**
 * A view's own padding, kept so that insets listeners add the window insets to it on every pass
 * instead of to the padding of the pass before.
 */
data class PaddingInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
