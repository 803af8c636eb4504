package com.zennezo.ui

import androidx.loader.content.AsyncTaskLoader
import app.tasks.Task2

/**
 * Picks the main screen's prompt for this round: the first of the registry's prompts
 * (MainActivity.serviceLocator) that completes, that is, that qualifies and is marked shown. The
 * result is that prompt, or null when none qualifies. The checks read preferences and the account,
 * so they run off the main thread.
 */
class PromptLoader(activity: MainActivity) : AsyncTaskLoader<Any?>(activity) {

    @Suppress("UNCHECKED_CAST")
    private val prompts: Array<Task2> =
        (activity.serviceLocator?.primary as? Array<Task2>) ?: emptyArray()

    override fun onStartLoading() {
        forceLoad()
    }

    override fun loadInBackground(): Any? {
        for (prompt in prompts) {
            if (prompt.isComplete()) {
                return prompt
            }
        }
        return null
    }
}
