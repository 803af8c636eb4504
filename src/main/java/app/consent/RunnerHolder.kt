@file:Suppress("UNCHECKED_CAST")

package app.consent

import tasks.BackgroundRunner

/**
 * A background runner with the stream listener that refuses incoming streams (split out of
 * ConsentDataHelper, whose kind 0 it was).
 */
class RunnerHolder {
    @JvmField var host: Any? = null
    @JvmField var extra: Any? = null

    constructor(taskRunner: BackgroundRunner) {
        host = taskRunner
        extra = StreamListener.refuseIncoming
    }
}
