/*
 * Binds a group header card. The title is chosen by the ad label class of the item list, and the
 * body is either a remote image or a subtitle text from the ArticleGroup. The profile button opens
 * the group's url through the fragment listener, and the collapse button calls onCollapse on the
 * feed card listener. bind sets currentItem and onClick reads it, so profile taps before a bind
 * with a non-null item do nothing.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedCardListener;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import androidx.core.content.ContextCompat;
import app.util.AbstractEncoder;
import com.zennezo.R;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.CommonUtils;
import content.articles.ArticleGroup;

import java.util.ArrayList;

public final class GroupMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ArrayList items;

    public ArticleGroup currentItem;

    /**
     * When false, bind always shows the subtitle text and never loads the image.
     */
    public boolean showImages = true;

    public final ImageLoader imageLoader;
    public final FeedCardListener listener;
    public final ProfileLoaderCallbacks fragmentListener;

    public final TextView titleView;
    public final TextView subtitleView;

    public final ImageView imageView;

    public GroupMemberHolder(View itemView,
                             @NonNull ImageLoader imageLoader,
                             FeedCardListener listener,
                             ProfileLoaderCallbacks fragmentListener) {
        super(itemView);

        this.imageLoader = imageLoader;
        this.listener = listener;
        this.fragmentListener = fragmentListener;

        titleView = itemView.findViewById(2131429327);
        subtitleView = itemView.findViewById(2131429329);
        imageView = itemView.findViewById(R.id.image);

        View profileButton = itemView.findViewById(R.id.profile);
        ImageView collapseButton = itemView.findViewById(R.id.collapse);

        profileButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);

        // The collapse icon is tinted once at construction with a color resource and then set back
        // on the button.
        Context context = collapseButton.getContext();
        int tintColor = ContextCompat.getColor(context, R.color.black_20);
        Drawable icon = collapseButton.getDrawable();
        CommonUtils.tintDrawable(icon, tintColor);
        collapseButton.setImageDrawable(icon);
    }

    public void bind(@Nullable ArticleGroup item, ArrayList items) {
        this.currentItem = item;
        TextView titleView = this.titleView;
        Context context = titleView.getContext();
        int titleRes;
        // classifyAdLabel maps the list to a type. 2 and 3 each pick their own title string, and
        // every other value falls back to a default one. The chosen string is then formatted with
        // one more string resource as its argument.
        int adType = AbstractEncoder.classifyAdLabel(items);
        switch (adType) {
            case 2:
                titleRes = 2132019248;
                break;
            case 3:
                titleRes = 2132019249;
                break;
            default:
                titleRes = 2132019247;
                break;
        }
        titleView.setText(context.getString(titleRes, context.getString(2132017729)));

        String subtitle = null;
        String imageUrl = null;
        if (item != null) {
            subtitle = item.subtitle;
            imageUrl = item.imageUrl;
        }

        ImageLoader imageLoader = this.imageLoader;
        TextView subtitleView = this.subtitleView;
        ImageView imageView = this.imageView;
        // The image is loaded only when the url is non-empty and showImages is true, and then the
        // subtitle is hidden. Example: a null item gives a null imageUrl, so the else branch runs
        // and the subtitle view shows empty text.
        boolean hasUrl = !TextUtils.isEmpty(imageUrl);
        if (hasUrl && showImages) {
            subtitleView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ((ImageLoaderImpl) imageLoader).loadUrl(imageUrl)
                    .into(imageView, new RefreshCallback(this));
        } else {
            ((ImageLoaderImpl) imageLoader).loadInto(imageView);
            imageView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id. The profile branch needs a fragment listener, a bound item and
        // a non-empty url; if any is missing, nothing happens.
        int id = v.getId();
        if (id == R.id.collapse) {
            if (listener != null) {
                listener.onCollapse();
            }
        } else if (id == R.id.profile) {
            if (fragmentListener != null) {
                ArticleGroup item = this.currentItem;
                if (item != null) {
                    String url = item.url;
                    if (!TextUtils.isEmpty(url)) {
                        fragmentListener.fragment.openLink(url);
                    }
                }
            }
        }
    }

}
