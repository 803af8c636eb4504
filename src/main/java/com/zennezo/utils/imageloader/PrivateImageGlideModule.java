/*
 * Splits image sizes into three named buckets once at class load, builds the client for image
 * requests, and registers one loader for String models and one for Uri models with the registry it
 * is given. SIZE_BUCKETS and SIZE_NAMES both have three entries and are read by the same index.
 * createImageLoader is static and shares no state with registerComponents.
 */
package com.zennezo.utils.imageloader;

import deeplink.BaseActivity;
import app.deeplink.CheckBoxTint;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.community.RemoteCommand;
import tls.ActivityPayloadWriter;

import consent.ConsentPoller;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.b_2;
import com.bumptech.glide.f_2;

import http.CacheControlBuilder;
import http.CacheControl;

/**
 * A glide module which makes use of our own {@link String} and {@link Uri} data loaders.
 */
public class PrivateImageGlideModule extends CheckBoxTint {

    /**
     * Row i holds the inclusive lower and upper bound of bucket i; the rows rise in order with no
     * gap or overlap between neighbours.
     */
    public static final int[][] SIZE_BUCKETS;
    public static final String[] SIZE_NAMES = {
            "small",
            "medium",
            "large"
    };

    static {
        int[] sizes = {
                300,
                600,
                1200,
        };
        // With sizes 300, 600 and 1200 this gives [1, 360], [361, 720] and [721, 1440].
        int[][] sizeBuckets = new int[sizes.length][2];
        // Each bucket starts after the previous one and ends at 120% of its size,
        // but below the next size
        for (int i = 0, start = 0, size = sizeBuckets.length; i < size; ++i) {
            sizeBuckets[i][0] = start + 1;
            // Rounds 120% of the size, for example 600 * 1.2 = 720.
            int end = Math.round(sizes[i] * 1.2F);
            if ((i + 1) < size) {
                // The last bucket has no next size, so only its 120% limit applies.
                end = Math.min(end, (sizes[i + 1] - 1));
            }
            // Storing end in start makes the next bucket begin one above this one's end.
            sizeBuckets[i][1] = start = end;
        }
        SIZE_BUCKETS = sizeBuckets;
    }

    /**
     * Builds a client from RemoteCommand's builder with the default payload writer added, then
     * returns that client as transformed by the decoder chain built for the context.
     */
    public static CacheControl createImageLoader(@NonNull Context context) {
        Hook config = ConfigHelpers.buildDecoderChain(
                2,
                new BaseActivity(context)
        );
        CacheControlBuilder clientBuilder = RemoteCommand.from(context).newClientBuilder();
        clientBuilder.addWriter(ActivityPayloadWriter.DEFAULT);
        CacheControl client = new CacheControl(clientBuilder);
        return config.transform(context, client);
    }

    @Override
    public final void registerComponents(@NonNull Context context,
            @NonNull b_2 builder,
            @NonNull f_2 registry) {
        // Both loaders take the same context and differ only in their number argument.
        registry.h(
                String.class,
                new ConsentPoller(context, 8)
        );
        registry.h(
                Uri.class,
                new ConsentPoller(context, 9)
        );
    }
}
