/*
 * Turns a view action string into a deep-link view intent for PostalAddressCaptureFragment and
 * starts it, with the path chosen by type.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zennezo.utils.ViewActionListener;

import app.deeplink.DeepLinkHandler;

/**
 * The implementation of {@link ViewActionListener} for processing of implicit intent actions.
 */
public final class IntentLaunchListener implements ViewActionListener {
    /**
     * 0 selects the path tagged with the fragment description; any other value uses the fragment
     * as provider data.
     */
    public final int type;
    public final PostalAddressCaptureFragment fragment;

    public IntentLaunchListener(PostalAddressCaptureFragment f, int type) {
        this.type = type;
        fragment = f;
    }

    @Override
    public final void onViewAction(View view, Object tag, String action) {
        PostalAddressCaptureFragment fragment = this.fragment;
        switch (type) {
            case 0: {
                // Empty actions are ignored for type 0. The intent carries the fragment's
                // description as feed id and a fixed send id, and is started from the view's
                // context.
                if (!TextUtils.isEmpty(action)) {
                    Context context = view.getContext();
                    DeepLinkHandler helper = new DeepLinkHandler();
                    helper.setUrl(action);
                    helper.feedId = fragment.getDescription();
                    helper.sendId = "Postal_address";
                    Intent i = helper.buildViewIntent(context);
                    // No activity is started when no intent could be built.
                    if (i != null) {
                        context.startActivity(i);
                    }
                }
                return;
            }
            default: {
                // This path has no empty check and starts the intent from the fragment itself.
                DeepLinkHandler helper = new DeepLinkHandler();
                helper.setUrl(action);
                helper.setProviderData(fragment);
                Intent i = helper.buildViewIntent(fragment.requireContext());
                if (i != null) {
                    fragment.startActivity(i);
                }
                return;
            }
        }
    }
}
