package app.tasks

/**
 * A prompt the main screen may show. Each round starts with [prepare]; while the round is pending
 * the prompt may show once, and showing, passing it over or dismissing it ends the round.
 */
abstract class Prompt : Task2 {

    private var pending = false

    /**
     * The prompt's type, unique among the main screen's prompts (the registry's key).
     */
    abstract override fun getType(): Int

    /**
     * Whether the prompt should show now; a prompt without its own conditions shows once a round.
     */
    open fun shouldShow(): Boolean = isPending()

    /**
     * Starts a new round.
     */
    override fun prepare() {
        pending = true
    }

    fun isPending(): Boolean = pending

    fun markHandled() {
        pending = false
    }

    /**
     * The prompt was passed over in this round.
     */
    open fun ignore() {
        markHandled()
    }

    /**
     * The user closed the prompt.
     */
    open fun dismiss() {
        markHandled()
    }

    /**
     * Shows the prompt when it qualifies, and tells whether it did.
     */
    override fun isComplete(): Boolean {
        if (shouldShow()) {
            show()
            return true
        }
        return false
    }

    /**
     * Marks the prompt shown for this round; the host shows its view.
     */
    open fun show() {
        markHandled()
    }

    /**
     * A new app launch (Task2's finish, which AppLaunchTracker calls on each launch): the round
     * ends without the prompt, and prompts that count launches and days count this one.
     */
    override fun finish() {
        ignore()
        incrementLaunches()
        trackDays()
    }

    /**
     * The user turned the prompt down (Task2's cancel).
     */
    override fun cancel() {
        dismiss()
    }

    /**
     * Called on each app launch, for prompts that count launches.
     */
    open fun incrementLaunches() {
    }

    /**
     * Called on each app launch, for prompts that count the days the app is used.
     */
    open fun trackDays() {
    }
}
