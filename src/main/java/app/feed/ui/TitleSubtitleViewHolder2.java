/*
 * Caches an icon, title, subtitle and badge view, each looked up once in the constructor, plus an
 * image loader for a RecyclerView row. setTextOrHide is a static helper that either shows a
 * TextView with the given text or hides it.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;
import com.zennezo.R;

public final class TitleSubtitleViewHolder2 extends RecyclerView.ViewHolder
        {

    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView badge;

    public final ImageLoader listener;

    public TitleSubtitleViewHolder2(View itemView, ImageLoader listener) {
        super(itemView);
        // Three views use standard Android ids and the badge uses an app id. Any view the layout
        // lacks is stored as null.
        this.icon = itemView.findViewById(android.R.id.icon);
        this.title = itemView.findViewById(android.R.id.text1);
        this.subtitle = itemView.findViewById(android.R.id.text2);
        this.badge = itemView.findViewById(R.id.badge);
        this.listener = listener;
    }

    public static void setTextOrHide(@NonNull TextView view,
                                     @Nullable String text) {
        // Null and empty text both give GONE, which also frees the view's layout space; the hidden
        // view keeps its old text.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
