/*
 * Opens a tapped deep link from a community discussion screen. The fragment and custom tabs
 * provider are held weakly, so the handler does not keep them alive. A tap is ignored when the
 * fragment is gone, the link is empty or it has no scheme. Otherwise a DeepLinkHandler gets the
 * URI, the fixed section and screen names, a type and any custom tabs connector, and the fragment
 * starts the intent it builds, if there is one.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ViewActionListener;

import app.deeplink.DeepLinkHandler;

import java.lang.ref.WeakReference;

public final class LinkClickHandler implements ViewActionListener {
    public final WeakReference fragmentRef;
    public final WeakReference listenerRef;
    public final String sectionName;
    public final String screenName;

    public LinkClickHandler(SnackbarListFragment fragment,
                            CustomTabsProvider customTabsProvider) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.listenerRef = new WeakReference<>(customTabsProvider);
        this.sectionName = "Community";
        this.screenName = "Discussion_detail";
    }

    @Override
    public final void onViewAction(View view, Object state, String deepLink) {
        Fragment fragment = (Fragment) fragmentRef.get();
        if (fragment != null && !TextUtils.isEmpty(deepLink)) {
            Context context = view.getContext();
            Uri uri = Uri.parse(deepLink);
            // A link such as "topics/12" parses without a scheme and is ignored.
            if (uri.getScheme() != null) {
                CustomTabsProvider provider = (CustomTabsProvider) listenerRef.get();
                // If the provider has been collected, no custom tabs connector is passed.
                CustomTabsLifecycleObserver tabsConnector = provider != null ?
                        provider.getCustomTabsConnector() : null;

                DeepLinkHandler handler = new DeepLinkHandler();
                handler.uri = uri;
                // The tracking section and screen, where setProviderData puts them.
                handler.feedId = sectionName;
                handler.batchId = screenName;
                handler.setType("android_app_community");
                handler.setCustomTabConfig(tabsConnector);

                Intent intent = handler.buildViewIntent(context);
                if (intent != null) {
                    fragment.startActivity(intent);
                }
            }
        }
    }
}
