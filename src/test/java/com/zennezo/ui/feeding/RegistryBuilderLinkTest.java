/*
 * Robolectric tests for the registry builder deep link. Each test starts a local backend in a
 * fresh temporary folder and connects the app to it; @After finishes any screen the test kept and
 * then stops the backend. The first test signs up a pregnant user through the stage picker and
 * register screens. It then checks that the link resolves to DeepRegistryBuilderFeedActivity,
 * opens that screen, waits for the feed data and scrolls row by row, collecting every shown text.
 * The second test fills TaskLoaderBase.DEFAULT_EXECUTOR with four blocked tasks so the builder's
 * load stays queued, then runs the screen through its whole lifecycle before the latch lets the
 * tasks go.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.ui.fragment.PushOptInFragment;

import app.consent.util.IntentActions;
import app.registry.RegistryFeedFragment;
import app.taskloader.TaskLoaderBase;
import backend.BackendServer;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The registry builder's app link, for a pregnant user who signed up: the link that WTEDeepLinkingActivity
 * forwards opens the registry builder screen with the builder page's sections and their articles.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistryBuilderLinkTest {
    /**
     * TemporaryFolder gives each test a new, empty root for the backend's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private DeepRegistryBuilderFeedActivity screen;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (screen != null) {
            screen.finish(); // its feed's loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theLinkOpensTheBuildersSections() throws Exception {
        signUp();
        // setPackage limits resolution to this app, so the assertion below checks this app's own
        // intent filter.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("wte-app://app/registry-builder"))
                .setPackage(app.getPackageName());
        // resolveActivity with no flags matches the link against the manifest filters known to
        // Robolectric's package manager.
        assertEquals(DeepRegistryBuilderFeedActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // setClass makes the same intent explicit, so the screen is built from the link with its
        // data intact.
        screen = Robolectric.buildActivity(DeepRegistryBuilderFeedActivity.class,
                link.setClass(app, DeepRegistryBuilderFeedActivity.class)).setup().get();
        // The feed fragment is tagged with the activity's class name.
        RegistryFeedFragment registry = (RegistryFeedFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(DeepRegistryBuilderFeedActivity.class.getName());
        // A non-null adapter with feed data means the page's content has arrived from the backend.
        assertTrue(Host.waitFor(() -> registry.adapter != null && registry.adapter.getFeedData() != null));
        Host.idle(1000);
        StringBuilder shown = new StringBuilder();
        RecyclerView list = registry.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) { // row by row, as the user scrolls
            // A row has a view holder only once it is laid out. The idle after the scroll gives it
            // time, and rows still off screen return null and are skipped.
            list.scrollToPosition(i);
            Host.idle(200);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null) {
                texts(row.itemView, shown);
            }
        }
        // Each text is followed by '|', so a title only matches if it ends there: "Registry basics
        // for twins|" would not count. The whole collected string is the failure message.
        assertTrue(shown.toString(), shown.indexOf("Registry basics|") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Your first trimester|") >= 0);
    }

    @Test
    public void leavingTheBuilderBeforeItsPageLoadsKeepsTheAppRunning() throws Exception {
        // The phone's four loader threads are busy with slow loads: the builder's load waits its turn.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            TaskLoaderBase.DEFAULT_EXECUTOR.execute(() -> {
                try {
                    // Each task holds its executor thread until the latch is counted down.
                    busy.await();
                } catch (InterruptedException e) {
                    // released
                }
            });
        }
        try {
            Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("wte-app://app/registry-builder"))
                    .setClass(app, DeepRegistryBuilderFeedActivity.class);
            // she goes back before the page loads: its cancelled load ends with no result
            Robolectric.buildActivity(DeepRegistryBuilderFeedActivity.class, link).setup().pause().stop().destroy();
            // The test has no assertion: it passes if the destroy, and anything the cancelled load
            // posts during this idle, throws nothing.
            Host.idle(500);
        } finally {
            // Doing this in finally releases all four threads even when the activity throws, so
            // the shared executor works for the tests that follow.
            busy.countDown();
        }
    }

    private static void texts(View view, StringBuilder out) {
        // isShown also needs every ancestor to be visible, so texts inside hidden parents are left
        // out.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        // The instanceof check is part of the loop condition, so a plain view runs no iterations
        // and the casts never fail.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A new pregnant user signs up from the stage picker. */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        // The pregnant choice starts registration for a result; the register screen is built from
        // that intent.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        // type reaches the inner field when the id names a TextInputLayout.
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        Host.idle(1000);
        // Continue is tapped only once it is visible and Host.stateFilled accepts the register
        // screen.
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // Tapping the opt-in's title requests a permission. Robolectric shows no system dialog, so
        // the test answers it by calling onRequestPermissionsResult with PERMISSION_GRANTED.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitFor(register::isFinishing));
        // Finishing with RESULT_OK is taken as a completed sign-up.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // Any other view must be a TextView, or the cast throws ClassCastException.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }
}
