/*
 * Feed row holding one button whose taps go to a FeedActionListener; the holder itself is
 * registered as the button's click listener.
 */
package app.feed.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedActionListener;

import com.zennezo.R;

public final class ActionViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final View actionButton;
    public final FeedActionListener listener;

    public ActionViewHolder2(View itemView, FeedActionListener listener) {
        super(itemView);
        this.listener = listener;
        actionButton = itemView.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the button's own click is forwarded, and a null listener makes taps do nothing; the
        // listener receives the button view rather than v.
        if (v.getId() == R.id.button && listener != null) {
            listener.onActionClick(actionButton);
        }
    }
}
