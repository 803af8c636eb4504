/*
 * Row with a single optional description text that is hidden when empty; taps on its spans are
 * forwarded to the FeedActionListener as name taps.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedActionListener;

import com.zennezo.R;
import com.zennezo.utils.ViewActionListener;

public final class OptionalTextViewHolder
        extends RecyclerView.ViewHolder
        implements ViewActionListener {

    public final FeedActionListener listener;
    public final TextView subtitleView;

    public OptionalTextViewHolder(View itemView, FeedActionListener listener) {
        super(itemView);
        this.listener = listener;
        subtitleView = (TextView) itemView.findViewById(R.id.text_description_2);
    }

    @Override
    public void onViewAction(View v, Object part, String action) {
        // The part argument is unused, and nothing happens without a listener.
        if (listener != null) {
            listener.onNameTap(v, action);
        }
    }

    public void bindText(String text) {
        if (TextUtils.isEmpty(text)) {
            // Hiding leaves the old text in place; it is replaced only on the next non-empty bind.
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(text);
        }
    }

}
