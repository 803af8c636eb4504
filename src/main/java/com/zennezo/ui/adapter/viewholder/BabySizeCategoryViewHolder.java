/*
 * Shows one baby-size category in a list: an icon with a fallback image, a checkable title, an
 * optional sponsor subtitle, a description that can be personalised, and a "view all" call to
 * action. bindView rebinds the content views only when the category or sponsor is no longer equal
 * to the stored one. It applies selection on every call. Selection sets the title's checked state,
 * the alpha and scale of the item, the icon click listener and a shared-element transition name.
 * Clicks on the icon or title ask the callback to select the category unless the title is already
 * checked. Clicks on the call to action ask it to show all items of that category.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.squareup.picasso.RequestCreator;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.ui.adapter.BabySizesAdapter;
import com.zennezo.ui.fragment.YourBabyBodyDetailsFragment;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;

public class BabySizeCategoryViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    @NonNull
    public final ImageView iconView;
    @NonNull
    public final AppCompatCheckedTextView titleView;
    @Nullable
    public final TextView subtitleView;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final View ctaView;
    @Nullable
    public final BabySizesAdapter.BabySizeAdapterCallback callback;

    /**
     * Created only when the layout has a subtitle view. Otherwise it stays null and bindSponsor
     * does nothing.
     */
    public SponsorViewHelper sponsorHelper;
    @Nullable
    public Category category;
    @Nullable
    public Sponsor sponsor;

    public BabySizeCategoryViewHolder(@NonNull View itemView,
                                      @Nullable BabySizesAdapter.BabySizeAdapterCallback callback) {
        super(itemView);

        this.callback = callback;

        iconView = itemView.findViewById(android.R.id.icon);
        // R here is com.comscore.R, not com.qualalia.view.R. onClick compares against the same
        // R.id.title, so the two must keep using the same R.
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(com.qualalia.view.R.id.subtitle);
        descriptionView = itemView.findViewById(com.qualalia.view.R.id.description);
        ctaView = itemView.findViewById(com.qualalia.view.R.id.cta);

        titleView.setOnClickListener(this);
        ctaView.setOnClickListener(this);

        if (subtitleView != null) {
            sponsorHelper = new SponsorViewHelper(subtitleView);
        }
    }

    /**
     * Delegates to buildImageRequest, so icon and fallback loads share the same size and scaling.
     */
    public static RequestCreator createIconRequest(ImageView imageView, String uri) {
        return buildImageRequest(imageView, uri);
    }

    /**
     * Resizes to the square category image dimension and scales with centerInside, so the whole
     * image fits without cropping.
     */
    public static RequestCreator buildImageRequest(@NonNull ImageView imageView,
                                                   @NonNull String uri) {
        return UIUtils.getImageLoader(imageView.getContext())
                .load(uri)
                .resizeDimen(com.qualalia.view.R.dimen.baby_size_category_image_size,
                        com.qualalia.view.R.dimen.baby_size_category_image_size)
                .centerInside();
    }

    public final void bindDescription(@Nullable Category category) {
        String prefix = category == null ? null : category.getPrefixText();
        String objectName = category == null ? null : category.getObjectName();
        // Both the prefix and the object name must be non-empty, or the description is hidden.
        // Otherwise the text is the prefix, a space and the object name. For example, prefix P and
        // name O give "P O", where P may first be personalised with the baby's name and gender
        // from the account.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(objectName)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            Context context = itemView.getContext();
            AccountInfo info = AccountManagerHelper.getAccountInfo(context);
            if (YourBabyBodyDetailsFragment.isPersonalizationEnabled(info)) {
                String babyName = YourBabyBodyDetailsFragment.getBabyName(info);
                String gender = info.getBabyGender();
                String personalized = BabyTextPersonalizationUtils.personalizeTextNameGender(prefix, babyName, gender, null);
                sb.append(personalized);
            } else {
                sb.append(prefix);
            }
            sb.append(' ').append(objectName);
            descriptionView.setText(sb);
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    public void bindView(int position,
                         @Nullable Category category,
                         @Nullable Sponsor sponsor,
                         boolean enabled,
                         boolean selected) {
        // Content views reload only on an actual change. applySelection below still runs each
        // time, because the enabled and selected flags can change while the data stays the same.
        if (!ObjectsCompat.equals(this.category, category)
                || !ObjectsCompat.equals(this.sponsor, sponsor)) {
            this.category = category;
            this.sponsor = sponsor;

            loadIcon(category, position);
            bindTitle(category);
            bindSponsor(sponsor);
            bindDescription(category);
        }
        applySelection(enabled, selected);
    }

    public final void loadIcon(@Nullable Category category, int position) {
        if (category == null) {
            iconView.setImageResource(com.qualalia.view.R.drawable.placeholder_community_rect);
        } else {
            String primary = category.getIconUrl();
            // The fallback URI comes from the category type and the list position, and is computed
            // even when a primary URL exists.
            String fallback = WeekByWeekUtils.getBabySizeImageFallbackUri(category.getType(), position).toString();
            String uri;
            // With no primary URL, the fallback becomes the main request and nothing is left for
            // the callback to retry. With a primary URL, the fallback is handed to
            // IconFallbackCallback.
            if (TextUtils.isEmpty(primary)) {
                uri = fallback;
                fallback = null;
            } else {
                uri = primary;
            }
            buildImageRequest(iconView, uri)
                    .into(iconView, new IconFallbackCallback(iconView, fallback));
        }
    }

    public final void applySelection(boolean enabled, boolean selected) {
        titleView.setChecked(selected);
        // A disabled item gets no icon click listener, so its icon cannot trigger selection.
        iconView.setOnClickListener(!enabled ? null : this);
        animateScale(enabled);
        // The shared-element name is set only on an item that is both enabled and selected. It is
        // cleared otherwise, so a reused holder does not keep it.
        ViewCompat.setTransitionName(iconView, enabled && selected
                ? "babysizessciencedetailsimage"
                : null);
    }

    public final void bindSponsor(@Nullable Sponsor sponsor) {
        if (sponsorHelper != null) {
            sponsorHelper.bind(sponsor);
        }
    }

    public final void bindTitle(@Nullable Category category) {
        if (category == null) {
            titleView.setVisibility(View.GONE);
            ctaView.setVisibility(View.GONE);
        } else {
            titleView.setText(category.getName());
            titleView.setVisibility(View.VISIBLE);
            ctaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter receives the enabled flag from applySelection. A true value gives full alpha
     * and a 1.3 icon scale. False gives 0.3 alpha and scale 1.0. If the icon is already at the
     * target scale, the scale is set directly. Otherwise any running animation is cancelled and a
     * 100 ms scale animation starts toward the target.
     */
    public final void animateScale(boolean selected) {
        itemView.setAlpha(selected ? 1.0f : 0.3f);

        final float scale = selected ? 1.3f : 1.0f;
        if (scale == iconView.getScaleX() && scale == iconView.getScaleY()) {
            iconView.setScaleX(scale);
            iconView.setScaleY(scale);
        } else {
            final ViewPropertyAnimator animator = iconView.animate();
            animator.cancel();
            animator.scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.icon || id == R.id.title) {
            // Ignored while the title is checked, so clicking the item that is already selected
            // does not select it again.
            if (callback != null && category != null && !titleView.isChecked()) {
                callback.onCategorySelect(v, category);
            }
        } else if (id == com.qualalia.view.R.id.cta) {
            if (category != null && callback != null) {
                callback.onCategoryViewAll(v, category);
            }
        }
    }

    public static class IconFallbackCallback
            extends FallbackCallback<ImageView, String> {

        public IconFallbackCallback(ImageView imageView, String fallbackUrl) {
            super(imageView, fallbackUrl);
        }

        /**
         * Loads the fallback URI through the same sized request as the primary icon, with no
         * further callback.
         */
        @Override
        public void onLoadFallback(ImageView imageView, String fallbackUri) {
            createIconRequest(imageView, fallbackUri).into(imageView);
        }
    }
}
