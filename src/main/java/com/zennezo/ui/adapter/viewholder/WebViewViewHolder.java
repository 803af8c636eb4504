/*
 * Shows an HTML string in a feed row whose item view is itself a WebView. bind loads the markup
 * and ties the WebView to a ViewLifecycleProvider through a listener. The listener pauses and
 * resumes the WebView as the view lifecycle changes, and on destroy detaches it from its parent
 * and destroys it.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class WebViewViewHolder extends RecyclerView.ViewHolder {

	@NonNull
	public final WebView webView;

	public final ViewLifecycleProvider lifecycleProvider;

	public final ViewLifecycleProvider.Listener lifecycleListener = new ViewLifecycleProvider.Listener() {

		@Override
		public void onStart() {
			if (webView != null) {
				webView.onResume();
			}
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onPause() {
			if (webView != null) {
				webView.onResume();
			}
		}

		@Override
		public void onStop() {
			if (webView != null) {
				webView.onPause();
			}
		}

		@Override
		public void onDestroy() {
			if (webView != null) {
				// The WebView is removed from its parent before destroy, so the hierarchy no
				// longer holds a destroyed view.
				ViewParent parent = webView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(webView);
				}
				webView.destroy();
			}
		}
	};

	public WebViewViewHolder(@NonNull View itemView, ViewLifecycleProvider lifecycleProvider) {
		super(itemView);
		// The item view must be a WebView, otherwise this cast throws ClassCastException.
		this.webView = (WebView) itemView;
		this.lifecycleProvider = lifecycleProvider;
	}

	public void bind(@NonNull String baseUrl, @NonNull String data) {
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
		if (lifecycleProvider != null) {
			// Unregistering first means binding the same holder many times leaves only one
			// registration.
			lifecycleProvider.unregisterLifecycleListener(lifecycleListener);
			lifecycleProvider.registerLifecycleListener(lifecycleListener);
		}
	}

	@NonNull
	public WebView getView() {
		return webView;
	}

	public static WebView getWebView(WebViewViewHolder holder) {
		return holder.webView;
	}
}
