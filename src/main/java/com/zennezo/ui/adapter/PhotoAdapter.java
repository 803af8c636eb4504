/*
 * Pages through a fixed array of image URLs, one page per URL. Each page inflates a photo layout,
 * starts a Picasso load into its image view and adds itself to the pager container. The key object
 * for a page pairs the URL with the inflated view, and the pager uses that object to match and
 * remove views later.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.VisibilityCallback;
import com.qualalia.view.R;

public class PhotoAdapter extends PagerAdapter {

    /**
     * Key object returned for each page; its view is what destroyItem removes and what
     * isViewFromObject compares against.
     */
    public static class PhotoEntry {
        public final String url;
        public final View view;

        public PhotoEntry(String url, View view) {
            this.url = url;
            this.view = view;
        }
    }

    public final LayoutInflater inflater;
    public final Picasso picasso;
    public final String[] urls;

    public PhotoAdapter(@NonNull Context context, @NonNull String[] urls) {
        inflater = LayoutInflater.from(context);
        picasso = UIUtils.getImageLoader(context);
        this.urls = urls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((PhotoEntry) object).view;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added explicitly below, so the container gets
        // exactly one addView per page.
        View view = inflater.inflate(R.layout.community_photo_entry, container, false);
        ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
        View progressView = view.findViewById(android.R.id.progress);
        String url = urls[position];
        // fit() sizes the image to the image view; the callback is handed the page's progress view
        // together with View.INVISIBLE.
        picasso.load(url)
            .fit()
            .centerInside()
            .into(imageView, new VisibilityCallback(progressView, View.INVISIBLE));
        container.addView(view);
        return new PhotoEntry(url, view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((PhotoEntry) object).view.equals(view);
    }

    @Override
    public int getCount() {
        return urls.length;
    }
}
