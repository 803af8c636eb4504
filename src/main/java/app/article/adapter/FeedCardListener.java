package app.article.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import app.ads2.VideoEntry;
import com.zennezo.ui.view.ExpandableVerticalContainer;

/**
 * What an article card reports to its screen: its text expanded or collapsed, a link or a video
 * in it tapped. A video tap is the ItemActionListener report, so a card listener serves the table
 * rows (ArticleHolder) too.
 */
public interface FeedCardListener extends ItemActionListener {

    void onExpand(@NonNull View content, @NonNull ExpandableVerticalContainer container);

    void onCollapse();

    void onTextAction(@NonNull View view, @NonNull String url);

    void onItemAction(@NonNull View view, @NonNull VideoEntry item);

    void onOpenUrl(@NonNull String url);
}
