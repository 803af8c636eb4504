package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.imageloader.ImageLoader;
import com.qualalia.view.R;
import com.zennezo.ui.CommunityPhotosActivity;

/**
 *  Pager adapter for displaying community photos: one page a photo URL, fitted into the screen.
 */
public final class CommunityPhotosPagerAdapter extends PagerAdapter {
    public final LayoutInflater inflater;
    public final ImageLoader callback;
    public final String[] images;

    public CommunityPhotosPagerAdapter(@NonNull CommunityPhotosActivity context,
                                       @NonNull ImageLoader callback,
                                       @NonNull String[] images) {
        // The inflater is obtained once from the activity. The callback and images are stored as
        // given, so the caller's array is shared, not copied.
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = (ImageView) inflater.inflate(R.layout.community_photo_page, container, false);
        callback.loadUrl(images[position])
                .placeholder(R.drawable.ic_image_outline)
                .error(R.drawable.ic_image_broken_outline)
                .fitCenter()
                .into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ImageView page = (ImageView) object;
        // Stops a load still running for the page before it leaves the pager.
        callback.loadInto(page);
        container.removeView(page);
    }
}
