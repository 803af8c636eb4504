package app.tasks

import android.content.Context

/**
 * Lets in-app messages show at most once a round (the round starts with each main screen start).
 */
class InAppMessagingPrompt(context: Context) : Prompt() {

    @JvmField val appContext: Context = context.applicationContext

    override fun getType(): Int = 13
}
