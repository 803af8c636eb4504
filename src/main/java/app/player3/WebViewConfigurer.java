/*
 * Runnable that applies one web view setting to the given host, chosen by an action code, so each
 * setting can be posted to a handler on its own.
 */
package app.player3;

import android.view.View;

import com.longtailvideo.jwplayer.f.d.b_2;

public final class WebViewConfigurer implements Runnable {
    /**
     * Codes 0 to 4 select a specific setting; any other value, including a negative one, selects
     * the media-playback setting.
     */
    public final int action;
    public final b_2 webView;

    public WebViewConfigurer(b_2 webView, int action) {
        this.action = action;
        this.webView = webView;
    }

    // Applies one web view setting, selected by the action code.
    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Hardware layer; the null argument means no custom Paint.
                this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                return;
            case 1:
                this.webView.getSettings().setJavaScriptEnabled(true);
                return;
            case 2:
                this.webView.getSettings().setDomStorageEnabled(true);
                return;
            case 3:
                this.webView.setHorizontalScrollBarEnabled(false);
                return;
            case 4:
                this.webView.setVerticalScrollBarEnabled(false);
                return;
            default:
                this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                return;
        }
    }
}
