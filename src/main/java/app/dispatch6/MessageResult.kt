package app.dispatch6

import app.inappmessage.Message

/**
 * What InAppMessageLoader picked: the message to show, or null for none.
 */
data class MessageResult(val message: Message?)
