/*
 * Serves two roles for carousel items. As an ImageCallback, it rebinds a ProductCarouselItemHolder
 * after an image load fails. As a share listener, it opens CommunityPhotosActivity for a set of
 * image URLs. Which role can work depends on what the weak reference holds: a holder for
 * onFailure, a Context for onShare. Each callback returns quietly once the referent has been
 * collected.
 */
package app.ads.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennezo.ui.CommunityPhotosActivity;

import app.imageloader.ImageCallback;

import content.articles.Article;

import java.lang.ref.WeakReference;

/**
 * The callback for the item's image
 */
public final class PhotoGalleryCallback implements ImageCallback,
        app.adapter2.ShareListener {

    /**
     * Raw WeakReference whose referent is cast by each callback, so it must hold the type that
     * callback expects.
     */
    public final WeakReference mRef;

    public PhotoGalleryCallback(Context context, int kind) {
        switch (kind) {
            case 2:
                mRef = new WeakReference<>(context);
                return;
            default:
                mRef = new WeakReference<>(context);
                return;
        }
    }

    public PhotoGalleryCallback(ProductCarouselItemHolder holder) {
        mRef = new WeakReference<>(holder);
    }

    @Override
    public void onSuccess() {
        // NO-OP
    }

    @Override
    public void onFailure() {
        // Returns quietly if the holder was collected or has no item.
        ProductCarouselItemHolder holder = (ProductCarouselItemHolder) mRef.get();
        if (holder == null) {
            return;
        }
        Article item = holder.item;
        if (item == null) {
            return;
        }
        // Clearing the flag makes bindItem take the branch without the sponsor image URL, so the
        // row shows the sponsor name instead.
        holder.showSecondaryText = false;
        holder.bindItem(item);
    }

    @Override
    public void onShare(View sharedElement, String sharedPersonId, String sharedImageUrl, String[] otherImageUrls, String articleId) {
        Context context = (Context) mRef.get();
        if (context == null) {
            return;
        }
        // The Intent is built against the shared element's context, but it is started from the
        // weakly held Context.
        Context target = sharedElement.getContext();
        // Find position of the shared image URL
        int position = -1;
        // Linear search for the first exact match; for URLs {a, b, c} and shared b, position is 1.
        // If the URL is absent, position stays -1 and is passed on as is.
        for (int i = 0, n = otherImageUrls.length; i < n; ++i) {
            if (otherImageUrls[i].equals(sharedImageUrl)) {
                position = i;
                break;
            }
        }
        final Intent intent = new Intent(target, CommunityPhotosActivity.class);
        // The author id, article id, start position and full URL array are passed as extras.
        final Bundle opts = new Bundle(3);
        opts.putString(CommunityPhotosActivity.EXTRA_AUTHOR_NAME, sharedPersonId);
        opts.putString(CommunityPhotosActivity.EXTRA_GROUP_CATEGORY, articleId);
        opts.putInt(CommunityPhotosActivity.EXTRA_POSITION, position);
        opts.putStringArray(CommunityPhotosActivity.EXTRA_IMAGES, otherImageUrls);
        intent.putExtras(opts);
        context.startActivity(intent);
    }
}
