/*
 * Robolectric test that places the small journal widget and taps its button. It follows the
 * started intent's data through the manifest: first to the app's link handler, then, re-sent with
 * the DEEP_LINK action inside the package, to DeepTrackerActivity. That handler maps the data to
 * tracker type 10.
 */
package com.zennezo.widget.myjournal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.qualalia.view.R;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.ui.feeding.BreastfeedingTimerTest;
import com.zennezo.ui.feeding.DeepTrackerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The small "my journal" widget's button opens the journal home: its link goes to the app's link
 * handler, which hands it to the tracker's, and that reads it as the journal home.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJournalSmallAppWidgetTest {

    @Test
    public void theButtonOpensTheJournalHome() {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyJournalSmallAppWidget2.class, R.layout.layout_my_journal_small_app_widget2);
        widgets.getViewFor(id).findViewById(R.id.action_button).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // resolveActivity checks only which activity the manifest maps the intent to; nothing is
        // launched.
        assertEquals(WTEDeepLinkingActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // Same data under the DEEP_LINK action, limited to this package, so only the app's own
        // activities can match it.
        Intent forwarded = new Intent("com.zennezo.action.DEEP_LINK", opened.getData()).setPackage(app.getPackageName());
        assertEquals(DeepTrackerActivity.class.getName(),
                app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
        assertEquals(10, DeepTrackerActivity.mapUriToTrackerType(opened.getData()));
    }
}
