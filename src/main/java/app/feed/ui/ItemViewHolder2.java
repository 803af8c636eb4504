/*
 * Binds a title-and-icon row whose whole view is clickable; a tap hands the bound ContactInfo to
 * the listener. The item field is set from outside, and taps are ignored until it is.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.ads2.ContactInfo;
import app.adapter2.ObjectActionListener;
import app.imageloader.ImageLoader;

public final class ItemViewHolder2 extends ViewHolder implements
        View.OnClickListener {
    public final ImageLoader imageLoader;
    public final ObjectActionListener listener;
    public final TextView titleView;
    public ContactInfo item;
    public final ImageView iconView;

    public ItemViewHolder2(View root, ImageLoader imageLoader, ObjectActionListener objectActionListener) {
        super(root);
        this.imageLoader = imageLoader;
        this.listener = objectActionListener;
        this.titleView = (TextView) root.findViewById(android.R.id.text1);
        this.iconView = (ImageView) root.findViewById(android.R.id.icon);
        // The root view, not the icon or title, receives the click.
        root.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ObjectActionListener lis = this.listener;
        if(lis != null) {
            ContactInfo obj = this.item;
            // A row with no item bound is not reported to the listener.
            if(obj != null) {
                lis.onItemClick2(view, obj);
            }
        }
    }
}
