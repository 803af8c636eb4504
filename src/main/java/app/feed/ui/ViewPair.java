/*
 * Immutable pair of a SurveyViewHolder and a View, with no behavior of its own.
 */
package app.feed.ui;

import android.view.View;

public final class ViewPair {
    public final SurveyViewHolder holder;
    public final View view;

    public ViewPair(SurveyViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }
}
