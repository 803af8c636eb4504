/*
 * Opens a TopicCollectionDialogFragment for the bound ArticleWidgetGroup. onClick needs both the
 * fragment listener and the item. It puts the item into the dialog's arguments and shows the
 * dialog on the fragment's child FragmentManager.
 */
package app.feed.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.TopicCollectionDialogFragment;
import com.zennezo.R;
import com.zennezo.ui.fragment.BannerAdListener;
import content.articles.ArticleWidgetGroup;

public final class ShareDialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final BannerAdListener fragment;

    public final TextView titleView;
    public final TextView subtitleView;

    public final ViewGroup container;
    public final TextView footerView;

    @Nullable
    public ArticleWidgetGroup item;

    public ShareDialogHolder(View itemView, BannerAdListener fragment) {
        super(itemView);

        this.fragment = fragment;
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        container = itemView.findViewById(R.id.container);
        footerView = itemView.findViewById(R.id.footer);
    }

    @Override
    public void onClick(View v) {
        BannerAdListener fragment = this.fragment;
        if (fragment == null) {
            return;
        }
        ArticleWidgetGroup item = this.item;
        if (item != null) {
            FragmentManager childFragmentManager = fragment.fragment.getChildFragmentManager();
            // The dialog is shown under a fixed tag, and only if no fragment with that tag is
            // already present. Repeated taps therefore open a single dialog.
            if (childFragmentManager.findFragmentByTag("V7.b0") == null) {
                TopicCollectionDialogFragment dialog = new TopicCollectionDialogFragment();
                Bundle args = new Bundle(1);
                args.putParcelable(TopicCollectionDialogFragment.TOPIC_COLLECTION_KEY, item);
                dialog.setArguments(args);
                dialog.show(childFragmentManager, "V7.b0");
            }
        }
    }
}
