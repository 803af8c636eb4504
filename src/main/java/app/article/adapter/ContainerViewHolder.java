/*
 * Holds a row whose view clips its children to its outline and exposes an inner content group,
 * which HeaderCachingAdapter uses as the parent for other rows.
 */
package app.article.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

public final class ContainerViewHolder
        extends RecyclerView.ViewHolder {
    public final ViewGroup container;

    public ContainerViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setClipToOutline(true);
        // Cast without a check; the layout must contain a ViewGroup with the content id.
        this.container = (ViewGroup) itemView.findViewById(R.id.content);
    }
}
