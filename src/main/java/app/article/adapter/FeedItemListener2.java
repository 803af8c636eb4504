/*
 * Declares a single callback, onItemSelected, that takes an ImageLoader.
 */
package app.article.adapter;

import app.imageloader.ImageLoader;

public interface FeedItemListener2 {

    void onItemSelected(ImageLoader imageLoader);
}
