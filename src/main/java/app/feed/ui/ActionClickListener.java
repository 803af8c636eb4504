/*
 * Click handler that opens an article card's media through its holder's callback and picks the
 * title by kind. Kind 0 uses a fixed player title string from resources. Any other kind uses the
 * card's own title and does nothing when that title is missing.
 */
package app.feed.ui;

import android.view.View;

import com.zennezo.R;

import content.articles.ArticleCard;

public final class ActionClickListener implements View.OnClickListener {

    public final ImageViewHolder owner;
    public final ArticleCard data;
    public final int kind;

    public ActionClickListener(ArticleCard data, ImageViewHolder owner, int kind) {
        this.kind = kind;
        this.data = data;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Neither branch opens anything when the card has no image URL.
        switch (kind) {
            case 0:
                String url = data.imageUrl;
                if (url != null) {
                    ImageViewHolder holder = owner;
                    holder.callback.openMedia(v, holder.itemView.getContext().getString(R.string.feed_video_player_title), url);
                }
                break;

            default:
                String title = data.title;
                if (title != null) {
                    String url2 = data.imageUrl;
                    if (url2 != null) {
                        owner.callback.openMedia(v, title, url2);
                    }
                }
                break;
        }
    }
}
