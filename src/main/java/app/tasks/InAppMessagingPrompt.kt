package app.tasks

import android.content.Context
import app.feeding.tooltip.LazyServiceFactory

/**
 * Lets in-app messages show at most once a round (the round starts with each main screen start).
 * This version's in-app message is the consent banner (type 13 is MainActivityHandler's message 11,
 * showOneTrustBanner): it shows only while the consent SDK still asks for a choice.
 */
class InAppMessagingPrompt(context: Context) : Prompt() {

    @JvmField val appContext: Context = context.applicationContext

    override fun getType(): Int = 13

    override fun shouldShow(): Boolean =
        isPending() && LazyServiceFactory(appContext, 3).invoke() == true
}
