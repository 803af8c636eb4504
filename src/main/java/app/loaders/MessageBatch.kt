package app.loaders

import app.feed.model.UserReactions

/**
 * Message ids paired with their reactions (null when the request failed) and the error, if any.
 */
class MessageBatch(
    @JvmField val messageIds: ArrayList<String>,
    @JvmField val source: UserReactions?,
    @JvmField val error: Exception?
)
