/*
 * Settles a pending JavaScript promise by running a script through WebPlayerScriptRunner with no
 * extra arguments.
 */
package app.dispatch7;

import app.license.JsArgument;

public final class PromiseBridge {
    public final WebPlayerScriptRunner bridge;

    public PromiseBridge(WebPlayerScriptRunner bridge) {
        this.bridge = bridge;
    }

    public void resolvePromise2(String adBreakPositionParameter) {
        String script;
        // Null gives the fixed resolvePromise() script; otherwise the parameter is built into a
        // resolvePromiseWithReplacement( ) call.
        if (adBreakPositionParameter != null) {
            script = android.support.v4.media.c_2.n("resolvePromiseWithReplacement(", adBreakPositionParameter, ")");
        } else {
            script = "resolvePromise()";
        }

        JsArgument[] arguments = new JsArgument[0];
        bridge.runScript(script, true, arguments);
    }
}
