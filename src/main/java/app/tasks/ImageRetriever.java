package app.tasks;

import android.view.View;

import app.feed.ui.BaseHolder;

/**
 * Posted to a view after its image failed to load: binds the holder's fallback url (its extra)
 * into the view. Kind 20 is the image-target retry of BaseHolder.onFailure, the only kind created.
 */
public final class ImageRetriever implements Runnable {

    public final int kind;
    public final BaseHolder target;
    public final View view;

    public ImageRetriever(int kind, BaseHolder target, View view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public void run() {
        target.onBindText(view, (String) target.extra);
    }
}
