/*
 * Each of three constructors gives the two untyped fields a different meaning. For the header row,
 * content is the action listener and decoration the header TextView. For the article list, content
 * is the ArticleAdapter of a horizontal RecyclerView and decoration an optional page indicator.
 * For the avatar row, content is the ImageView and decoration the ImageLoader. loadImage casts
 * both fields to their avatar meanings, so it may only be called on a holder built by the avatar
 * constructor.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ArticleAdapter;
import com.zennezo.R;
import com.zennezo.ui.UpdateAvatarActivity;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;
import androidx.core.content.ContextCompat;
import app.decor.PageIndicatorDecoration;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import transformations.CircleCropDefault;

/**
 * ViewHolder shared by a header item, a horizontal list of articles and an avatar item.
 */
public final class ListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Its runtime type depends on which constructor ran, and every cast of it must match that
     * constructor.
     */
    public final Object content;
    /**
     * Stays null in the list constructor when article highlighting is turned off in resources.
     */
    public Object decoration;

    public ListViewHolder(@NonNull View view, @NonNull ViewActionListener listener) {
        super(view);
        this.content = listener;
        this.decoration = (TextView) view.findViewById(R.id.tvHeader);
    }

    public ListViewHolder(@NonNull View itemView,
                          @NonNull ItemCallback callback, @NonNull ImageLoader imageLoader) {
        super(itemView);

        final Context context = itemView.getContext();
        final RecyclerView recyclerView =
                itemView.findViewById(android.R.id.list);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Items scroll horizontally in normal order, not reversed.
        recyclerView.setLayoutManager(layoutManager);
        this.content = new ArticleAdapter(context, callback, imageLoader);
        // The field is typed Object, so the adapter is cast back to be set on the list.
        recyclerView.setAdapter((RecyclerView.Adapter) content);

        if (context.getResources().getBoolean(R.bool.feeds_highlight_articles_enabled)) {

            final int color = ContextCompat.getColor(itemView.getContext(),
                    R.color.imageLoadingIndicator);
            // The stroke width is 5 dp scaled by the static density value; for example, at density
            // 3.0 it is 15 px.
            final float density = PageIndicatorDecoration.density;

            // The same color is passed for both color arguments.
            decoration = new PageIndicatorDecoration(color, color, Paint.Style.STROKE, 5.f * density);
            recyclerView.addItemDecoration((RecyclerView.ItemDecoration) decoration);
        }
    }

    public ListViewHolder(
            @NonNull View itemView,
            ImageLoader imageLoader,
            UpdateAvatarActivity activity) {
        super(itemView);
        this.decoration = imageLoader;
        ImageView imageHolder = itemView.findViewById(2131429649);
        this.content = imageHolder;
        TextView onClickActionView = (TextView) itemView.findViewById(android.R.id.title);
        // The image and the title both send taps to the activity, which serves as their click
        // listener.
        imageHolder.setOnClickListener(activity);
        onClickActionView.setOnClickListener(activity);
    }

    /**
     * Loads the image at the given url into the icon, or shows the add-avatar background when
     * the url is empty.
     *
     * @param url the image url
     */
    public void loadImage(String url) {
        ImageView imageView = (ImageView) content;
        if (TextUtils.isEmpty(url)) {
            // With no URL, the old image is cleared and the add-avatar drawable is shown as the
            // background.
            imageView.setImageDrawable(null);
            imageView.setBackground(CommonUtils.getDrawableCompat(imageView.getContext(),
                    R.drawable.update_avatar_add_ic));
        } else {
            // Removes the add-avatar background so it does not show behind a loaded image.
            imageView.setBackground(null);
            // ImageLoader takes the layout size as the image size
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The layout params must hold a fixed positive size because they go straight to
            // resize; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative.
            CommonUtils.requirePositiveSize(params);
            final ImageLoader imageLoader =
                    (ImageLoader) decoration;
            ((ImageLoaderImpl) imageLoader)
                    .loadUrl(url)
                    .resize(params.width, params.height)
                    .centerCrop()
                    .transform(CircleCropDefault.INSTANCE)
                    .into(imageView);
        }
    }
}
