package impression

import app.visibility.VisibilityState

/**
 * Wraps a VisibilityState and adds no members of its own.
 */
class ImpressionStorage(private val storage: VisibilityState) {

}
