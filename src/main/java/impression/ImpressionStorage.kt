package impression

import state.VisibilityState

/**
 * Wraps a VisibilityState and adds no members of its own.
 */
class ImpressionStorage(private val storage: VisibilityState) {

}
