/*
 * Article loader that carries an enabled switch, which can only turn an article's enabled state
 * off, never on. The switch is written to the parcel and copied into each loader made for a new
 * URL.
 */
package app.community;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import content.articles.Article;

public final class FlagCommand extends NativeArticleLoader {
    public static final Parcelable.Creator<FlagCommand> CREATOR = new TypedParcelCreator(1);
    public final boolean enabled;

    public FlagCommand(Parcel parcel) {
        super(parcel);
        // writeBoolean stores the flag as an int, so any nonzero value reads back as true.
        this.enabled = parcel.readInt() != 0;
    }

    public FlagCommand(String url, boolean enabled) {
        super(url);
        this.enabled = enabled;
    }

    @Override
    public final void deliverResult(Article article, int statusCode, Bundle bundle) {
        if (article != null) {
            // Example: an article with enabled true and this.enabled false comes out false, and an
            // article that is already false stays false either way.
            article.enabled = article.enabled && this.enabled;
        }
        super.deliverResult(article, statusCode, bundle);
    }

    @Override
    public final NativeArticleLoader createForUrl(String url) {
        // The copy keeps this loader's switch, so loads for other URLs apply the same restriction.
        return new FlagCommand(url, this.enabled);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeBoolean(this.enabled);
    }
}
