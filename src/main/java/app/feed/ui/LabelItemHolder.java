/*
 * Binds a single text row whose whole view is clickable; a tap sends the bound item's value to the
 * listener as the action string.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ViewActionListener;
import content.articles.ArticleMeta;

public final class LabelItemHolder extends TextViewHolder2 implements View.OnClickListener {
    public final ViewActionListener listener;
    public ArticleMeta item;

    public LabelItemHolder(@NonNull View itemView, @Nullable ViewActionListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public final TextView findTextView(@NonNull View itemView) {
        return itemView.findViewById(android.R.id.text1);
    }

    @Override
    public final void onClick(View v) {
        ViewActionListener l = this.listener;
        if (l != null) {
            ArticleMeta tag = this.item;
            if (tag != null) {
                // Each tap passes a new Object as the listener's second argument; nothing happens
                // without a listener or a bound item.
                Object extra = new Object();
                l.onViewAction(v, extra, tag.value);
            }
        }
    }
}
