/*
 * Follows the launcher's week-videos shortcut through each hop a device would take. The hops are
 * the shortcut intent read from the launcher activity's shortcuts XML, the receiver activity, the
 * link screen and the deep video screen, and the path ends at the video player with a non-empty
 * entry list. Robolectric starts nothing by itself, so each hop's started intent is read from the
 * previous activity's queue and used to build the next activity. Setup starts a backend, connects
 * the host and signs up a pregnant user through RecapBannerTest; the teardown signs her out before
 * the backend stops.
 */
package com.zennezo.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;

import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.ui.video.DeepVideoActivity;
import com.zennezo.ui.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import backend.BackendServer;
import host.Host;

/** The launcher's "this week's videos" shortcut: a pregnant user gets her week's videos. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyVideoShortcutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // a new user who is pregnant, due in 28 weeks, signs up
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(28 * 7);
    }

    @After
    public void stopBackend() {
        // Signs out with the consent test's helper before the backend stops.
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void theShortcutOpensTheWeeksVideos() throws Exception {
        Intent shortcut = launcherShortcut();
        assertNotNull("the launcher has no shortcut", shortcut);
        ShortcutActionReceiverActivity receiver = Robolectric.buildActivity(ShortcutActionReceiverActivity.class, shortcut).setup().get();
        // The receiver must finish at once, leaving the link it started on its queue.
        assertTrue(receiver.isFinishing());
        Intent link = shadowOf(receiver).getNextStartedActivity();
        // one screen of the app takes the link (none to choose from): the link screen, which hands it to the videos' screen
        List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(link, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts activities that take DEFAULT-category intents, as a real start
        // does. More than one taker would bring up a chooser.
        assertEquals(1, takers.size());
        assertEquals(WTEDeepLinkingActivity.class.getName(), takers.get(0).activityInfo.name);
        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class, link.setClass(app, WTEDeepLinkingActivity.class)).setup().get();
        Intent forwarded = shadowOf(router).getNextStartedActivity();
        assertEquals(DeepVideoActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);

        DeepVideoActivity deep = Robolectric.buildActivity(DeepVideoActivity.class, forwarded.setClass(app, DeepVideoActivity.class)).setup().get();
        Intent[] next = new Intent[1];
        // Polls the deep video screen's queue until a start names VideoActivity explicitly; starts
        // without a component are taken and passed over.
        assertTrue("the video screen did not open", Host.waitForTimed(() -> (next[0] = shadowOf(deep).getNextStartedActivity()) != null
                && next[0].getComponent() != null && VideoActivity.class.getName().equals(next[0].getComponent().getClassName())));
        assertFalse(next[0].getParcelableArrayListExtra(VideoActivity.EXTRA_ENTRIES).isEmpty());
    }

    /** The shortcut's intent, as the launcher reads it from the launcher activity's shortcuts resource. */
    private Intent launcherShortcut() throws Exception {
        // GET_META_DATA is needed for metaData to be filled in. Its android.app.shortcuts entry
        // holds the id of the XML resource that the launcher reads.
        ActivityInfo launcher = app.getPackageManager().getActivityInfo(new ComponentName(app, StartupActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        String android = "http://schemas.android.com/apk/res/android";
        // Walks the pull parser to the end of the document. Only the first intent tag is used, so
        // a file with several shortcuts yields the first one's intent.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.START_TAG && "intent".equals(xml.getName())) {
                // The action and the explicit target come from the tag's attributes in the android
                // namespace.
                return new Intent(xml.getAttributeValue(android, "action")).setClassName(
                        xml.getAttributeValue(android, "targetPackage"), xml.getAttributeValue(android, "targetClass"));
            }
        }
        // Null when the resource has no intent tag, which the test reports as the launcher having
        // no shortcut.
        return null;
    }
}
