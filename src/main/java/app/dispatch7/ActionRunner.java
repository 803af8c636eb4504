/*
 * Runnable that applies one lifecycle call to the controller's WebView when run, chosen by the
 * action code: 0 resumes, 1 destroys, and any other value pauses.
 */
package app.dispatch7;

public final class ActionRunner implements Runnable {
    public final int action;
    public final WebPlayerController target;

    public ActionRunner(WebPlayerController target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.action) {
            default: this.target.webView.onPause(); return;
            case 0: this.target.webView.onResume(); return;
            case 1: this.target.webView.destroy(); return;
        }
    }
}
