/*
 * Base holder for a row whose text goes into one TextView.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TextViewHolder2 extends RecyclerView.ViewHolder {

    public final TextView textView;

    public TextViewHolder2(View itemView) {
        super(itemView);
        textView = findTextView(itemView);
    }

    public void bindText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Called from the constructor, before any subclass fields are set; by default the item view
     * itself must be a TextView.
     */
    @NonNull
    public TextView findTextView(View view) {
        return (TextView) view;
    }
}
