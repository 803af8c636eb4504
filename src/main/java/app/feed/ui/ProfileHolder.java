/*
 * Row holder for a group profile. The whole row is the click target, the icon is either a remote
 * round image or a local default, and two stat views show counts with a badge over the number.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter2.ObjectActionListener;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import app.feed.model.Group2;
import app.imageloader.ImageLoader;
import spans.BadgeSpan;

public class ProfileHolder extends ItemViewHolder {
	public final TextView firstStatView;
	public final TextView secondStatView;

	public ProfileHolder(View v, ImageLoader imageLoader, ObjectActionListener clickListener) {
		// The row is passed as its own container and no action listener is given, so only row taps
		// reach a listener.
		super(v, v, imageLoader, clickListener, null);
		this.firstStatView = v.findViewById(R.id.first_stat);
		this.secondStatView = v.findViewById(R.id.second_stat);
	}

	@Override
	public final void bindPrimary(TextView t, Parcelable item) {
		t.setText(((Group2) item).title);
	}

	@Override
	public final void bindTitle(TextView t, Parcelable item) {
		Group2 profile = (Group2) item;
	}

	@Override
	public final void bindSecondary(TextView t, Parcelable item) {
		Group2 profile = (Group2) item;
	}

	@Override
	public final void bindIcon(ImageView i, Parcelable item) {
		String url = ((Group2) item).iconUrl;
		// A null or empty url loads the bundled resource; otherwise the url is loaded round, with
		// that same resource as the error image.
		if (TextUtils.isEmpty(url)) {
			loadResourceImage(i, 2131231220);
		} else {
			loadImage(i, url, 2131231220, true);
		}
	}
	
	/**
	 * bind runs first so the item and base views are set, then the two stats are filled from
	 * replyCount and count.
	 */
	public final void bindProfile(Group2 profile) {
		bind(profile);
		
		SpannableString statText = formatQuantity(profile.replyCount, 2131886081);
		firstStatView.setText(statText);
		
		statText = formatQuantity(profile.count, 2131886083);
		secondStatView.setText(statText);
	}
	
	/**
	 * The formatted number goes into a plural string chosen by the raw quantity. The badge covers
	 * the first quantityParam.length() characters, so the plural text must start with the number.
	 * Example: if formatCount returns 4 characters, characters 0 to 3 get the badge.
	 */
	public final SpannableString formatQuantity(int quantity, int pluralId) {
		Resources res = itemView.getResources();
		String quantityParam = CommonUtils.formatCount(res, quantity);
		String stat = res.getQuantityString(pluralId, quantity, quantityParam);
		Context c = itemView.getContext();

		SpannableString statText = new SpannableString(stat);
		// INCLUSIVE_EXCLUSIVE lets the span grow over text inserted at its start but not at its
		// end.
		statText.setSpan(new BadgeSpan(c, 2131296271),
				0, quantityParam.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return statText;
	}
}
