/*
 * Checks the pregnancy home's baby size card against a local backend. Each test signs up through a
 * helper, starts StartupActivity from a launcher intent, and builds MainActivity from the intent
 * that startup started. It then runs the app's scheduled jobs on every poll until the home has its
 * size data. The card is reached either through the options menu item or through the tracker
 * card's link with Remote Config's UI type set to 1. Both paths must open the same dialog
 * fragment, found by its tag in the home's child fragment manager.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;
import host.Host;

/**
 * The week's baby size card from a pregnant user's home (the week menu item): it names the week and its size,
 * and its action shares the card as a picture. The arrow of the home's tracker card (Remote Config's categories UI
 * type 1) opens the size card too.
 */
@RunWith(RobolectricTestRunner.class)
public class BabySizeCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.shareSheet(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theWeeksCardIsSharedAsAPicture() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The startup screen handles a launcher start; the intent it starts next is taken from the
        // application's shadow and used to build the main activity.
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // started is a one-element array so the lambda can hand back the intent it captured.
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        assertTrue(Host.waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        // The content sync (the app's scheduled jobs) stores the baby sizes that the home loads.
        java.io.PrintStream quiet = new java.io.PrintStream(java.io.OutputStream.nullOutputStream());
        // Every poll runs the jobs again. runJobs throws a checked exception, which is rethrown as
        // an AssertionError because the lambda cannot throw it. The poll ends once the home's
        // sectionSet is set.
        assertTrue("the baby sizes did not load", Host.waitForTimed(() -> {
            try {
                Host.runJobs(app, quiet);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return home.sectionSet != null;
        }));

        shadowOf(main).clickMenuItem(R.id.action_baby_size);
        DialogFragment[] card = new DialogFragment[1];
        // The card counts as shown once the home's child fragment manager holds a dialog under the
        // share tag and that dialog's view has been created.
        assertTrue("no baby size card", Host.waitForTimed(() -> (card[0] = (DialogFragment) home.getChildFragmentManager()
                .findFragmentByTag(PregnancySummaryFragment.DIALOG_SHARE_PREGNANCY_INFO)) != null && card[0].getView() != null));
        View view = card[0].requireView();
        assertTrue(Host.shows(view, "At 20 weeks your baby is the size of a banana."));
        // R.id.duration_set is the card's share action.
        view.findViewById(R.id.duration_set).performClick();
        Intent[] chooser = new Intent[1];
        // The share is started as a chooser; only a started intent with ACTION_CHOOSER ends the
        // wait.
        assertTrue("the picture was not shared", Host.waitForTimed(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/jpeg", shared.getType());
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opens the picture through the content resolver, as a receiving app would; decodeStream
        // returns null when the bytes are not an image.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(picture)) {
            assertNotNull("the shared picture is not a picture", android.graphics.BitmapFactory.decodeStream(in));
        }
        // The action is enabled after the share, so the card can be shared again.
        assertTrue(view.findViewById(R.id.duration_set).isEnabled());
    }

    @Test
    public void theTrackerCardsArrowOpensTheBabySizeCard() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(140);
        // Set before trackerCardText builds the home, so the tracker card is created with
        // categories UI type 1.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_BABY_SIZE_COMPARISON_CATEGORIES_UI_TYPE, 1));
        TextView text = trackerCardText();
        // The arrow is the link whose linked text is a single space; its onClick is called
        // directly with the text view.
        link(text, " ").onClick(text);
        // The card is looked up in the home's child fragment manager, the same way as for the menu
        // item.
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        DialogFragment[] card = new DialogFragment[1];
        assertTrue("no baby size card", Host.waitForTimed(() -> (card[0] = (DialogFragment) home.getChildFragmentManager()
                .findFragmentByTag(PregnancySummaryFragment.DIALOG_SHARE_PREGNANCY_INFO)) != null && card[0].getView() != null));
        assertTrue(Host.shows(card[0].requireView(), "At 20 weeks your baby is the size of a banana."));
    }

    /** Her home from the launcher, once its tracker card shows the week's size; that text. */
    private TextView trackerCardText() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        java.io.PrintStream quiet = new java.io.PrintStream(java.io.OutputStream.nullOutputStream());
        assertTrue("the size did not show", Host.waitForTimed(() -> {
            try {
                Host.runJobs(app, quiet);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Polls until tracker_info exists and its parent, the card, shows the size text.
            View card = main.findViewById(R.id.tracker_info);
            return card != null && Host.shows((View) card.getParent(), "the size of a banana");
        }));
        // Returns the card's android.R.id.text1 view, the line that holds the links.
        return ((View) main.findViewById(R.id.tracker_info).getParent()).findViewById(android.R.id.text1);
    }

    /** The text's link whose linked text is the key. */
    private static ClickableSpan link(TextView view, String key) {
        // Compares each link's exact linked text with the key; a key that matches no span fails
        // with the whole text in the message.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(key)) {
                return span;
            }
        }
        throw new AssertionError("no link '" + key + "' in " + text);
    }
}
