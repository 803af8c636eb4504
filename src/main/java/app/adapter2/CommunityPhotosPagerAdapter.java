package app.adapter2;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.imageloader.ImageLoader;
import com.zennezo.ui.CommunityPhotosActivity;

/**
 *  Pager adapter for displaying community photos.
 */
public final class CommunityPhotosPagerAdapter extends androidx.viewpager.widget.a_2 {
    public final LayoutInflater inflater;
    public final ImageLoader callback;
    public final String[] titles;

    public CommunityPhotosPagerAdapter(@NonNull CommunityPhotosActivity context,
                                       @NonNull ImageLoader callback,
                                       @NonNull String[] titles) {
        // The inflater is obtained once from the activity. The callback and titles are stored as
        // given, so the caller's array is shared, not copied.
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.titles = titles;
    }
}
