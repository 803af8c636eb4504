/*
 * Thumbnail holder for a set of image urls that shows the first image and a count badge; tapping
 * the badge shares the whole set.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import com.zennezo.R;
import app.imageloader.ImageLoader;
import app.consent2.ArgsBuilder;

public final class MultiValueHolder extends ThumbnailViewHolder {

	public final TextView countView;

	public String tag;
	public String[] urls;
	
	public MultiValueHolder(View v, ImageLoader imageLoader, ArgsBuilder clickHandler) {
		super(v, imageLoader, clickHandler);
		this.countView = v.findViewById(R.id.multiple_count);
		this.countView.setOnClickListener(this);
	}

	@Override
	public final void bind(String tag, String image, String text) {
		throw new UnsupportedOperationException("Use bindView(String[]) instead.");
	}

	/**
	 * url must hold at least one entry, since url[0] is read; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void bindList(String t, String name, String[] url) {
		super.bind(t, url[0], name);
		this.tag = t;
		this.urls = url;
		
		int count = url.length;
		TextView countView = this.countView;
		// Example: three urls show the badge with count 3, while a single url hides it but keeps
		// its layout space, as INVISIBLE does.
		if (count > 1) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(countView.getResources()
					.getString(2132017460, count));
		} else {
			countView.setVisibility(View.INVISIBLE);
			countView.setText(null);
		}
	}
	
	@Override
	public final void onClick(View v) {
		// A badge tap calls onShare with the first url and the full array; any other view falls
		// back to the base click handling.
		if (v == this.countView) {
			this.clickHandler.onShare(v, this.tag, this.urls[0], this.urls, null);
		} else {
			super.onClick(v);
		}
	}
}
