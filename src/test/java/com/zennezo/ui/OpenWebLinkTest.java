package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.qualalia.view.R;
import com.zennezo.ui.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link to the site, opened from another app, shows the page in the app's web view. */
@RunWith(RobolectricTestRunner.class)
public class OpenWebLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void siteLinkOpensThePageInTheWebView() {
        Uri link = Uri.parse("https://www.zennezo.com/pregnancy/hospital-bag");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(LinkWTEDeepLinkingActivity.class.getName(), handler.activityInfo.name);

        LinkWTEDeepLinkingActivity router = Robolectric.buildActivity(LinkWTEDeepLinkingActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof WebViewFragment);
        WebView webView = web.findViewById(R.id.web_view);
        assertNotNull(webView);
        assertEquals(View.VISIBLE, web.findViewById(R.id.fragment).getVisibility());
        assertTrue(webView.isShown());
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(link.toString()));
    }
}
