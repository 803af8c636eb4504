/*
 * Binds a Discussion into the shared ItemViewHolder slots. The title slot shows the group title in
 * the theme's tertiary colour inside a string template. The primary slot gets the discussion title
 * and the secondary slot its description. Empty group titles and descriptions hide their views.
 * Each bind method casts its data to Discussion, so only Discussion items may be bound here.
 */
package app.feed.ui;

import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;

import app.adapter2.VisibilityAdapter;
import app.feed.model.Discussion;
import app.imageloader.ImageLoader;
import com.zennezo.utils.CommonUtils;

public final class TertiaryNoteViewHolder extends ItemViewHolder {

    /**
     * Resolved once from the theme in the constructor and reused for every group-title span.
     */
    public final int tertiaryColor;
    /**
     * Found once in the constructor; this class does not read it again.
     */
    public final View extraView;

    public TertiaryNoteViewHolder(View itemView, ImageLoader callbacks, VisibilityAdapter visSource) {
        super(itemView, itemView, callbacks, visSource, null);
        this.tertiaryColor = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, itemView.getContext());

        TextView img = itemView.findViewById(R.id.image);
        TextView cs = itemView.findViewById(R.id.membership_type);
        extraView = itemView.findViewById(R.id.potified);

    }

    @Override
    public final void bindIcon(ImageView view, Parcelable data) {
        Discussion discussion = (Discussion) data;
    }

    @Override
    public final void bindTitle(TextView view, Parcelable data) {
        Discussion message = (Discussion) data;
        CharSequence tertiaryText = message.groupTitle;
        if (!TextUtils.isEmpty(tertiaryText)) {
            // Made visible again here because a recycled row may have been hidden for an earlier
            // item with no group title.
            view.setVisibility(View.VISIBLE);
            // Create highlighted text from template.
            SpannableString spannedText = new SpannableString(tertiaryText);
            CharacterStyle span = new ForegroundColorSpan(tertiaryColor);
            // The span runs from 0 to the group title's length, and expandTemplate keeps it, so
            // only the inserted group title is coloured, not the rest of the template.
            spannedText.setSpan(span, 0, spannedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            view.setText(TextUtils.expandTemplate(
                    view.getResources().getText(R.string.label_template_tertiary_to_primary_note),
                    spannedText));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void bindPrimary(TextView view, Parcelable data) {
        Discussion discussion = (Discussion) data;
        view.setText(discussion.title);
    }

    @Override
    public final void bindSecondary(TextView view, Parcelable data) {
        Discussion discussion = (Discussion) data;
        // A null view skips the description entirely.
        if (view != null) {
            CharSequence bodyText = discussion.description;
            if (TextUtils.isEmpty(bodyText)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Text is set even when empty, so a hidden view never keeps the previous item's
            // description.
            view.setText(bodyText);
        }
    }
}
