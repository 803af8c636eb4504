/*
 * Binds a two-line choice row and passes the bound ParcelableStrings to the item listener when the
 * button view inside the row is tapped.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.adapter2.ItemListener;
import app.sync2.ParcelableStrings;

public final class ChoiceViewHolder extends ViewHolder implements
        View.OnClickListener {
    public final ItemListener listener;
    public final TextView titleView;
    public final TextView subtitleView;
    /**
     * Must be set before a tap, because onClick reads its third field without a null check.
     */
    public ParcelableStrings choice;

    public ChoiceViewHolder(View root, ItemListener listener) {
        super(root);
        this.listener = listener;
        this.titleView = (TextView) root.findViewById(android.R.id.text1);
        this.subtitleView = (TextView) root.findViewById(android.R.id.text2);
        root.findViewById(2131429163).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ItemListener lis = this.listener;
        if(lis != null) {
            // Choices whose third string is null or empty are not reported, so the tap is ignored.
            boolean empty = TextUtils.isEmpty(this.choice.third);
            if(!empty) {
                lis.onButtonClick(view, this.choice);
            }
        }
    }
}
