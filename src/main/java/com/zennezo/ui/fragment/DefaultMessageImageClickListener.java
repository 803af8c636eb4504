/*
 * Opens the photo viewer for a tapped message image. Both onClick forms end in the five-argument
 * one. It finds the tapped url's position in the sequence, packs the title, position, urls and
 * source id into extras, and starts CommunityPhotosActivity from the weakly held context.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.adapter.OnImageClickListener;

import java.lang.ref.WeakReference;

public class DefaultMessageImageClickListener implements OnImageClickListener {
    public final WeakReference<Context> contextRef;

    public DefaultMessageImageClickListener(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onClick(@NonNull View view,
                        @NonNull String title,
                        @NonNull String imageUrl,
                        @NonNull String defaultSourceId) {
        // A single image becomes a one-element sequence, so indexOf finds it at position 0.
        onClick(view, title, imageUrl, new String[]{imageUrl}, defaultSourceId);
    }

    @Override
    public void onClick(@NonNull View view,
                        @NonNull String title,
                        @NonNull String imageUrl,
                        @NonNull String[] sequenceUrls,
                        @NonNull String defaultSourceId) {
        Context context = contextRef.get();
        // If the held context has been collected, the tap is ignored; the intent itself is built
        // from the view's context.
        if (context == null) return;
        final Intent intent = new Intent(view.getContext(), CommunityPhotosActivity.class);
        final Bundle extras = new Bundle(3);
        CommunityPhotosActivity.prepareArgs(
                extras, title, indexOf(sequenceUrls, imageUrl), sequenceUrls, defaultSourceId
        );
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Linear search with equals: for {"a", "b"} and "b" it returns 1, and it returns -1 when the
     * value is absent.
     */
    public static int indexOf(String[] arr, String value) {
        final int length = arr.length;
        for (int i = 0; i < length; i++)
            if (arr[i].equals(value)) return i;
        return -1;
    }
}
