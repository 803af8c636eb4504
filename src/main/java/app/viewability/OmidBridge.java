/*
 * Runs a named omidBridge method inside a WebView's JavaScript. It builds the call from the
 * arguments and runs it on the view's handler thread.
 */
package app.viewability;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import background.TaskRunnable;

public final class OmidBridge {

    public static final OmidBridge instance = new OmidBridge();

    public final void invokeBridge(WebView view, String method, Object... args) {
        if (view == null) {
            return;
        }

        StringBuilder builder = new StringBuilder(128);

        // The guard makes the script do nothing on pages without window.omidBridge.
        builder.append("if(window.omidBridge!==undefined){omidBridge.");
        builder.append(method);
        builder.append("(");

        if (args.length > 0) {
            for (Object object : args) {
                if (object == null) {
                    builder.append("null");
                } else if (object instanceof String) {
                    String value = object.toString();
                    // A string that starts with "{" goes in unquoted as an object literal, other
                    // strings are quoted, and non-strings use toString. Arguments ("setState",
                    // "foregrounded", 5) give ...omidBridge.setState("foregrounded",5)}.
                    if (!value.startsWith("{")) {
                        builder.append('"');
                        builder.append(value);
                        builder.append('"');
                    } else {
                        builder.append(value);
                    }
                } else {
                    builder.append(object);
                }
                builder.append(",");
            }
            // Drops the comma after the last argument.
            builder.setLength(builder.length() - 1);
        }

        builder.append(")}");

        String script = builder.toString();

        Handler handler = view.getHandler();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Evaluates at once when already on the handler's looper; otherwise posts a TaskRunnable
        // that carries the view and the script. A view with no handler falls back to the main
        // looper.
        if (Looper.myLooper() == handler.getLooper()) {
            evaluate(view, script);
        } else {
            handler.post(new TaskRunnable(this, view, script, 7));
        }
    }

    public static void evaluate(WebView view, String script) {
        if (view == null || TextUtils.isEmpty(script)) {
            return;
        }

        try {
            try {
                view.evaluateJavascript(script, null);
            } catch (IllegalStateException ignored) {
                view.loadUrl("javascript: " + script);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
