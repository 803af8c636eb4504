/*
 * Keeps a row's text1 TextView as title, so binding code reads it without searching the layout
 * again.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TextHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public TextHolder(@NonNull View itemView) {
        super(itemView);
        this.title = itemView.findViewById(android.R.id.text1);
    }
}
