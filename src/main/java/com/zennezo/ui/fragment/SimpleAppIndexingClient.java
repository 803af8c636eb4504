/*
 * Reports the screen a fragment shows as a Firebase App Indexing view action, active only while
 * the fragment's view is resumed. attach hooks lifecycleObserver to the view lifecycle: resume
 * sets resumed and tries startIndexing, while pause and destroy clear it and end any started
 * action. setView swaps in a new action for a new title and url pair, ending the old one first.
 * The indexed flag keeps startAction and endAction paired, one end per start.
 */
package com.zennezo.ui.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.ui.AppIndexer;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.builders.Actions;

public final class SimpleAppIndexingClient {

    /**
     * Mirrors the view lifecycle between ON_RESUME and ON_PAUSE or ON_DESTROY.
     */
    public boolean resumed;
    public boolean indexed;
    @Nullable
    public Action action;
    @Nullable
    public IndexedView lastView;
    @NonNull
    public final Fragment fragment;
    @NonNull
    public final AppIndexer appIndexer;
    @NonNull
    public final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            resumed = true;
            startIndexing();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            resumed = false;
            if (indexed) {
                indexed = false;
                if (action != null) {
                    appIndexer.endAction(action);
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            resumed = false;
            if (indexed) {
                indexed = false;
                if (action != null) {
                    appIndexer.endAction(action);
                }
            }
        }
    };

    public SimpleAppIndexingClient(@NonNull Fragment fragment,
                                   @NonNull AppIndexer appIndexer) {
        this.appIndexer = appIndexer;
        this.fragment = fragment;
    }

    @NonNull
    public static SimpleAppIndexingClient attach(@NonNull Fragment fragment,
                                                 @NonNull AppIndexer appIndexer) {
        SimpleAppIndexingClient client = new SimpleAppIndexingClient(fragment, appIndexer);
        // getViewLifecycleOwner needs the fragment's view to exist, so attach belongs in
        // onViewCreated or later.
        fragment.getViewLifecycleOwner().getLifecycle().addObserver(client.lifecycleObserver);
        return client;
    }

    public void setView(String title, String url) {
        IndexedView view = new IndexedView(title, url);
        // Repeating the same pair does nothing; for example, two calls with title "Week 5" and the
        // same url start only one action. Title and url must be non-null because equals and
        // hashCode call into them.
        if (lastView != view && !view.equals(lastView)) {
            lastView = view;
            Action action = Actions.newView(title, url);
            if (this.action != null && indexed) {
                indexed = false;
                appIndexer.endAction(this.action);
            }
            this.action = action;
            startIndexing();
        }
    }

    public void setViewStrippingQuery(String title, String url, boolean strip) {
        if (strip) {
            // Only the query is dropped, so a url ending in ?tab=2 is reported without it, and
            // urls that differ only by query count as one view.
            url = Uri.parse(url).buildUpon().clearQuery().build().toString();
        }
        setView(title, url);
    }

    @SuppressLint("RestrictedApi")
    public final void startIndexing() {
        // Starts only when an action is set, the view is resumed, the fragment's menu is visible
        // and nothing is already started.
        if (action != null && resumed && fragment.isMenuVisible() && !indexed) {
            appIndexer.startAction(action);
            indexed = true;
        }
    }

    public static class IndexedView {
        public final String title;
        public final String url;

        public IndexedView(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || IndexedView.class != o.getClass()) {
                return false;
            }
            IndexedView that = (IndexedView) o;
            return title.equals(that.title) && url.equals(that.url);
        }

        @Override
        public int hashCode() {
            return (31 * title.hashCode()) + url.hashCode();
        }
    }
}
