package me.polar.mediavoice;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A native ad event, such as an impression of or a click on a {@link NativeAd}.
 *
 * @see NativeAdEventBuilder
 */
public final class NativeAdEvent {

    final Context context;
    final NativeAdEvent$Kind kind;
    final NativeAd ad;
    final String path;
    final DebugLogger settings;
    final String label;

    NativeAdEvent(final NativeAdEventBuilder builder) {
        this.context = builder.context;
        this.kind = builder.kind;
        this.ad = builder.ad;
        this.path = builder.path;
        // The event keeps its own DebugLogger built from the builder's.
        this.settings = new DebugLogger(builder.logger);
        this.label = builder.label;
    }

    /**
     * Dispatches this event asynchronously.
     *
     * @return A handle to the dispatch.
     */
    public EventHandle dispatch() {
        // Runs on AsyncTask's shared serial executor; the handle holds the task, whose results
        // fill only after it has run.
        final NativeAdEvent$DispatchTask task = new NativeAdEvent$DispatchTask(this);
        AsyncTask.execute(task);
        return new NativeAdEvent$1(this, task);
    }

    public String toString() {
        return "Kind: " + kind.toString() + "\t" + "Ad: " + ad.toString() + "\t" + "Path: " + path;
    }
}
