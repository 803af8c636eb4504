/*
 * Callbacks from an article row: item click and long click with position and config, a text field
 * tap, sharing an article, and a button press.
 */
package app.adapter2;

import android.view.View;

import app.sync2.ParcelableConfig;
import app.sync2.ParcelableStrings;
import content.articles.Article;

public interface ItemListener {
    void onItemClick(View view, Article item, ParcelableConfig config, int position);

    void onItemLongClick(View view, Article item, ParcelableConfig buttons, int position);

    void onTextClick(View view, String field);

    void onItemShare(View view, Article item);

    void onButtonClick(View view, ParcelableStrings item);
}
