/*
 * Shows a title and subtitle in the platform text1 and text2 views and reports taps on the whole
 * row. The bound Product is read at tap time and passed with the tapped view to the listener's
 * onItemClick2. A null listener or item ignores the tap.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.consent.Product;
import com.google.firebase.crashlytics.internal.concurrency.b_2;

public final class TextPairHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final b_2 listener;
    public final TextView titleView;
    public final TextView subtitleView;

    public Product item;

    public TextPairHolder(View itemView, b_2 listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        b_2 listener = this.listener;
        if (listener != null) {
            Product item = this.item;
            if (item != null) {
                listener.onItemClick2(v, item);
            }
        }
    }
}
