/*
 * Holds a row whose root view is itself a WebView, with an optional fragment callback and a
 * WebViewLifecycle that drives the WebView from fragment lifecycle events.
 */
package app.feed.ui;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.fragment.ItemCallback;

public final class WebViewHolder extends RecyclerView.ViewHolder {

    public final WebView webView;
    public final ItemCallback fragment;
    public final WebViewLifecycle lifecycle;

    public WebViewHolder(@NonNull View itemView, @Nullable ItemCallback fragment) {
        super(itemView);
        // The cast throws ClassCastException when the item view is not a WebView.
        this.webView = (WebView) itemView;
        this.fragment = fragment;
        this.lifecycle = new WebViewLifecycle(this);
    }

}
