/*
 * Click handler for a carousel entry: it opens the item by its id, then sends an analytics event
 * labelled with the url from the holder's info.
 */
package schedule;

import android.view.View;

import content.articles.ArticleWidgetGroup;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final VideoCarouselViewHolder handler;
    public final ArticleWidgetGroup item;

    public ButtonClickListener(VideoCarouselViewHolder handler, ArticleWidgetGroup item, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Case 0 and the default branch run identical steps, so the mode value does not change the
        // result.
        switch (mode) {
            case 0: {
                VideoCarouselViewHolder holder = this.handler;
                ArticleWidgetGroup carousel = this.item;
                holder.openItem(carousel.id);
                CarouselItem info = holder.info;
                String label = info.url;
                holder.analytics.sendEvent(label);
                break;
            }
            default: {
                VideoCarouselViewHolder holder = this.handler;
                ArticleWidgetGroup carousel = this.item;
                holder.openItem(carousel.id);
                CarouselItem info = holder.info;
                String label = info.url;
                holder.analytics.sendEvent(label);
            }
        }
    }
}
