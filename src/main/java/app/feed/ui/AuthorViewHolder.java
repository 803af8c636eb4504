/*
 * Shows a sponsor row: a logo, plus a label built from the sponsor's name and an ad
 * classification; tapping the row opens the sponsor's url. bind takes one of three paths. With a
 * logo url it starts an image load and leaves the label and visibility to TextLoadCallback. With
 * only a name it shows the label at once, and with neither it hides the row. onClick reads the
 * contact field that bind sets, so bind must run before the row can be tapped.
 */
package app.feed.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.util.AbstractEncoder;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import content.articles.ArticleSponsor;

import java.util.List;

public final class AuthorViewHolder extends ViewHolder implements View.OnClickListener {
    public final TextView titleView;
    public final ProfileLoaderCallbacks callback;
    public final ImageLoader imageLoader;
    public final ImageView imageView;
    public final View container;
    public ArticleSponsor contact;

    public AuthorViewHolder(View view, ImageLoader imageLoader, ProfileLoaderCallbacks profileLoaderCallbacks) {
        super(view);
        this.imageView = (ImageView) view.findViewById(2131429328);
        this.titleView = (TextView) view.findViewById(2131429329);
        this.container = view.findViewById(2131429326);
        this.imageLoader = imageLoader;
        this.callback = profileLoaderCallbacks;
        this.container.setOnClickListener(this);
    }

    /**
     * adData is used only for the ad classification, which selects the label's format string.
     */
    public final void bind(ArticleSponsor author, List adData) {
        int stringRes;
        this.contact = author;
        View item = this.container;
        Context context = item.getContext();
        String url = author.sponsorLogoUrl;
        boolean empty = TextUtils.isEmpty(url);
        String name = author.sponsorName;
        boolean emptyName = TextUtils.isEmpty(name);

        // Labels 2 and 3 each pick their own format string; every other value, including unknown
        // ones, uses the default.
        int adLabel = AbstractEncoder.classifyAdLabel(adData);
        switch (adLabel) {
            case 2:
                stringRes = 2132019248;
                break;
            case 3:
                stringRes = 2132019249;
                break;
            default:
                stringRes = 2132019247;
                break;
        }


        if (!empty) {
            // The cast requires the injected loader to be an ImageLoaderImpl.
            ImageRequest imageRequest = ((ImageLoaderImpl) this.imageLoader).loadUrl(url);
            imageRequest.error(2131231843);
            imageRequest.override(0, context.getResources().getDimensionPixelSize(2131166635));
            imageRequest.dontAnimate();
            imageRequest.dontTransform();

            View view = this.container;
            ImageView imageView = this.imageView;
            TextView textView = this.titleView;
            // In this branch the row's visibility and title text are not set here; the callback
            // receives the name and chosen string resource and handles them once the load
            // finishes.
            TextLoadCallback callback = new TextLoadCallback(view, imageView, textView, name, stringRes);
            imageRequest.into(imageView, callback);
        } else if (!emptyName) {
            this.container.setVisibility(View.VISIBLE);
            // The name is first formatted into one resource string, and that result is then
            // formatted into the classification string chosen above.
            String strAdAuthor = context.getString(stringRes, context.getString(2132019246, name));
            this.titleView.setText(strAdAuthor);
        } else {
            // GONE rather than INVISIBLE, so the row takes no space in the layout.
            this.container.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        ProfileLoaderCallbacks callback = this.callback;
        // Only taps on the container view are handled, and only when a callback was supplied.
        if (callback != null && view.getId() == 2131429326) {
            String url = this.contact.sponsorUrl;
            // A sponsor with no url makes the tap a no-op.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            callback.fragment.openLink(url);
        }
    }
}
