package app.loaders

import app.feed.model.MessageSource

/**
 * Message ids paired with their MessageSource, which may be null.
 */
internal class MessageBatch(
    @JvmField val messageIds: ArrayList<Long>,
    @JvmField val source: MessageSource?,
    label: Exception?
)
