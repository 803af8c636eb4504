package app.dialog2

/**
 * The task [AutoAdvanceController] posts for the current page. Kind 0 moves on to the next page
 * (the page change then restarts the controller); kind 1 ends the sequence.
 */
class AutoAdvanceTask(
    val controller: AutoAdvanceController,
    val action: () -> Unit,
    val kind: Int
) : Runnable {

    override fun run() {
        controller.running = false
        controller.pendingTask = null
        if (kind == 1) {
            controller.finished = true
        }
        action.invoke()
    }
}
