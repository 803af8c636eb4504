/*
 * PlaceholderAdapter variant that prepends one text header row of view type 7, showing a fixed
 * substitute-header string; the base class creates and binds all other rows. Search parameters are
 * ignored, so getFeedType returns whatever feedType the base class left.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.ui.TextHolder2;
import app.imageloader.ImageLoader;
import com.zennezo.R;

import java.util.Collections;
import java.util.List;

public final class HeaderAdapter extends PlaceholderAdapter {

    public HeaderAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // Type 7 holders need no item data; they always show the same string resource.
            case 7:
                ((TextHolder2) holder).setTextResource(R.string.baby_substitute_header);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 7) {
            View v = inflater.inflate(R.layout.text_item, parent, false);
            return new TextHolder2(v);
        } else {
            return super.onCreateViewHolder(parent, type);
        }
    }

    @Override
    public List createHeaders() {
        // The single header is a TextItem of view type 7, which matches the case handled in
        // onCreateViewHolder and onBindViewHolder.
        return Collections.singletonList(
                new TextItem(7, null, null, 1, 0));
    }

    @Override
    public int getFeedType() {
        return feedType;
    }

    @Override
    public void setSearchParams(int feedType, String searchTerm, String locationName) {
    }
}
