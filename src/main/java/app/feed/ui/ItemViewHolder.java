/*
 * Abstract list-row holder that binds a Parcelable item through four per-view hooks and routes
 * clicks to one of two listeners. bind stores the item first, so onClick can later hand that same
 * item to the container listener or the action listener. The image helpers share one pattern: read
 * the view's fixed layout size, ask the loader for a resized, centre-cropped image, then load it
 * into the view. Static helpers build relative timestamps and an inline-drawable separator, and
 * recycle hands the icon back to the loader.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.adapter2.SectionedAdapter;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import spans.DrawableSpan;
import transformations.CircleCropDefault;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder
	implements
		View.OnClickListener,
		Recyclable {
	
	public final ImageLoader imageLoader;
	public final TextView titleView;
	public final TextView primaryText;
	public final TextView secondaryText;
	public final ImageView iconView;
	public final View actionView;
	public final View containerView;
		
	public final ObjectActionListener clickListener;
	/**
	 * The constructor casts its argument to SectionedAdapter, so a listener of any other type
	 * throws ClassCastException, while null passes through.
	 */
	public final SectionedAdapter actionListener;
	
	/**
	 * Last bound item; it stays null until bind runs, and clicks are ignored until then.
	 */
	public Parcelable item;

	public ItemViewHolder(View v,
			View container,
			ImageLoader imageLoader,
			ObjectActionListener clickListener,
			ParcelableActionListener actionListener) {
		super(v);
		this.imageLoader = imageLoader;
		this.clickListener = clickListener;
		this.actionListener = (SectionedAdapter) actionListener;
		this.titleView = v.findViewById(R.id.title);
		this.primaryText = v.findViewById(android.R.id.text1);
		this.secondaryText = v.findViewById(android.R.id.text2);
		this.iconView = v.findViewById(android.R.id.icon);
		this.actionView = v.findViewById(R.id.action_view);
		// The container may be the whole row or a child view; taps on it and on the optional
		// action view both arrive in onClick.
		this.containerView = container;
		this.containerView.setOnClickListener(this);
		if (this.actionView != null) {
			this.actionView.setOnClickListener(this);
		}
	}
	
	/**
	 * item is assigned before the hooks run, then primary, title, secondary and icon are bound in
	 * that order; each hook may get a null view when the layout lacks that id.
	 */
	public final void bind(Parcelable item) {
		this.item = item;
		bindPrimary(this.primaryText, item);
		bindTitle(this.titleView, item);
		bindSecondary(this.secondaryText, item);
		bindIcon(this.iconView, item);
	}
	
	public abstract void bindPrimary(TextView t, Parcelable item);
	public abstract void bindTitle(TextView t, Parcelable item);
	public abstract void bindSecondary(TextView t, Parcelable item);
	public abstract void bindIcon(ImageView i, Parcelable item);
	
	public final void loadResourceImage(ImageView iv, int resource) {
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		// The layout width and height become pixel resize targets, so they must be fixed positive
		// sizes, not match_parent or wrap_content, which are negative constants.
		CommonUtils.requirePositiveSize(layoutParams);
		ImageRequest request = ((ImageLoaderImpl) imageLoader).loadResource(resource);
		request.resize(layoutParams.width, layoutParams.height);
		request.centerCrop();
		request.into(iv);
	}

	public final void loadImage(ImageView iv, String url, int defaultIcon,
			boolean transformRound) {
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		CommonUtils.requirePositiveSize(layoutParams);
		ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
		request.resize(layoutParams.width, layoutParams.height);
		request.centerCrop();
		// Round images use one placeholder and square images another; defaultIcon is passed as the
		// error image.
		request.placeholder(transformRound ? 2131231841 : 2131231843);
		request.error(defaultIcon);
		if (transformRound) {
			request.transform(CircleCropDefault.INSTANCE);
		}
		request.into(iv);
	}
	
	/**
	 * Always circle-cropped; unlike loadImage, it passes a fallback drawable instead of an error
	 * resource id.
	 */
	public final void loadImageWithFallback(ImageView iv, String url, Drawable fallbackImage) {
		ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
		CommonUtils.requirePositiveSize(layoutParams);
		ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(url);
		request.resize(layoutParams.width, layoutParams.height);
		request.centerCrop();
		request.placeholder(2131231841);
		request.fallback(fallbackImage);
		request.transform(CircleCropDefault.INSTANCE);
		request.into(iv);
	}
	
	@Override
	public void onClick(View v) {
		Parcelable item = this.item;
		if (item != null) {
			if (v == containerView) {
				if (clickListener != null) {
					clickListener.onItemClick2(v, item);
				}
			} else if (v == actionView) {
				if (actionListener != null) {
					((ParcelableActionListener) actionListener).onParcelableAction(v, item);
				}
			}
		}
	}
	
	public static String formatRelativeTime(Resources res, long timestamp) {
		// A future timestamp returns a fixed string straight away, before any difference is
		// computed.
		if (timestamp > System.currentTimeMillis()) {
			return res.getString(2132017627);
		}
		long now = System.currentTimeMillis();
		
		long difference = Math.abs(now - timestamp);
		
		String result;
		// Example: a timestamp 30 seconds old gives a difference of 30000 ms, below 60000, so a
		// fixed resource string is returned instead of a relative span.
		if (difference < DateUtils.MINUTE_IN_MILLIS) {
			result = res.getString(2132018806);
		} else {
			// Older times get an abbreviated relative span with minute resolution, and the flags
			// also allow a date with year to be shown.
			result = DateUtils.getRelativeTimeSpanString(
					timestamp,
					now,
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_YEAR).toString();
		}
		
		return result.toString();
	}
	
	/**
	 * Builds a one-character string whose dot is drawn by a drawable span, then puts it into a
	 * template resource at ^1, so the span survives.
	 */
	public static CharSequence createSeparator(Context context) {
		SpannableString point = new SpannableString(".");
		
		Drawable separatorIcon = CommonUtils.getDrawableCompat(context, 2131231620);
		// Bounds are set to the intrinsic size before wrapping, otherwise the drawable would have
		// empty bounds.
		separatorIcon.setBounds(0, 0, separatorIcon.getIntrinsicWidth(), separatorIcon.getIntrinsicHeight());
		point.setSpan(new DrawableSpan(separatorIcon), 0, point.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String result = context.getString(2132019465);
		return TextUtils.expandTemplate(result, point);
	}
	
	@Override
	public final void recycle() {
		if (iconView != null) {
			((ImageLoaderImpl) imageLoader).loadInto(iconView);
		}
	}
}
