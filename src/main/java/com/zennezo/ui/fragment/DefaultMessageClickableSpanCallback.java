/*
 * Opens links tapped in message text. onLinkClick drops the tap when the fragment is gone, the url
 * is empty or the url has no scheme. Otherwise it builds an intent through UriOpenHelper with
 * fixed tracking labels and optional custom tabs, and starts that intent from the fragment.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UriOpenHelper;

import java.lang.ref.WeakReference;

public class DefaultMessageClickableSpanCallback implements ClickableSpanCallback {
    /**
     * Weak references keep this callback from holding the fragment or the tabs provider alive, so
     * either may read as null by the time a link is tapped.
     */
    public final WeakReference<Fragment> fragmentRef;
    public final WeakReference<ChromeCustomTabs.ChromeCustomTabsProvider> providerRef;

    public DefaultMessageClickableSpanCallback(Fragment fragment,
                                               ChromeCustomTabs.ChromeCustomTabsProvider customTabsProvider) {
        fragmentRef = new WeakReference<>(fragment);
        providerRef = new WeakReference<>(customTabsProvider);
    }

    @Override
    public void onLinkClick(View view, String url) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null) return;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = view.getContext();
        Uri uri = Uri.parse(url);
        // No 'http://' or any other scheme
        if (uri.getScheme() == null) {
            return;
        }

        Intent intent;

        ChromeCustomTabs.ChromeCustomTabsProvider provider = providerRef.get();

        // When the provider has been collected, null custom tabs are passed to the helper.
        ChromeCustomTabs customTabs = provider != null ? provider.getCustomTabs() : null;

        intent = UriOpenHelper.getInstance()
                .uri(uri)
                .trackingSection("Community")
                .trackingScreen("Discussion_detail")
                .customTabs(customTabs)
                .build(context);

        // The helper may return no intent, and then the tap does nothing.
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }
}
