/*
 * Runs the app end to end under Robolectric against a local BackendServer. Each test signs a
 * pregnant user up, accepts the dialog shown by a first MainActivity, starts MainActivity again
 * from the launcher and keeps the home feed's RecyclerView. The helpers find the feed row of view
 * type 8, scroll to it and read its pager's first page as the products carousel. reported and
 * tabTaps scan the backend's stored "events" for what the app sent. Rows and events arrive
 * asynchronously, so each lookup is repeated inside waitForTimed instead of being trusted on its
 * first try.
 */
package app.ads.view;

import static host.Host.waitForTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.PushOptInFragment;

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
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer;
import host.Host;

/**
 * The week's recommended products on a pregnant user's home: the products carousel lists the week's
 * products with a sponsored product ad among them, labelled "Sponsored"; showing the ad and tapping it
 * are reported, and tapping a product opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCarouselTest {
    /**
     * A new folder for each test gives the backend empty storage, so events from one test are not
     * counted in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    /**
     * Kept so that stopBackend can finish it; it stays null when a test fails before openFeed.
     */
    private MainActivity main;
    /**
     * Set by openFeed; every lookup helper needs openFeed to have run first.
     */
    private RecyclerView feed;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
        // The ads-tracking key is set to "true" before any screen starts, so the ad's impression
        // and tap events are sent.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setRemoteValues(
                java.util.Map.of(com.zennezo.abtest.FirebaseABProvider.RC_KEY_ADS_TRACKING_ENABLED, "true"));
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theWeeksProductsShowWithASponsoredAdWhoseImpressionAndTapAreReported() throws Exception {
        openFeed();
        // productAt returns null while the carousel is still loading, and shows turns that null
        // into false, so the wait keeps polling.
        assertTrue("the week's products are not listed", waitForTimed(() -> shows(productAt(0), "Pregnancy pillow")));
        TemplateProductAdViewHolder[] ad = new TemplateProductAdViewHolder[1];
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // found holder out of the wait.
        assertTrue("no product ad in the carousel", waitForTimed(() -> (ad[0] = ad()) != null));
        assertTrue("the ad has no Sponsored label", Host.shows(ad[0].itemView, "Sponsored"));
        // Matches only events whose type is ImpressionRecorded and whose container is "products".
        assertTrue("the ad's impression was not reported", waitForTimed(() -> reported("ImpressionRecorded")));

        ad[0].ctaView.performClick();
        assertTrue("the ad's tap was not reported", waitForTimed(() -> reported("AdTap")));
    }

    @Test
    public void tappingAProductOpensItsLink() throws Exception {
        openFeed();
        assertTrue("the week's products are not listed", waitForTimed(() -> shows(productAt(0), "Pregnancy pillow")));
        // Robolectric queues every started activity, so the queue is drained here; the next
        // activity read after the click is then the product's link.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens that the sign-up opened
        }
        productAt(0).itemView.performClick();
        Intent[] opened = new Intent[1];
        assertTrue("the product's link was not opened", waitForTimed(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The URI is the failure message, so a failing run shows which link was opened.
        assertTrue(opened[0].toUri(0), opened[0].toUri(0).contains("/pages/select-partners"));
    }

    @Test
    public void aTabTapAfterTheHomeRefreshesIsReportedOnce() throws Exception {
        openFeed();
        feed.setItemAnimator(null); // a refresh binds the module's own row again
        int[] row = new int[1];
        // tabs stores the row's adapter position in row[0] for the notifyItemChanged below.
        assertTrue("no commerce tabs", waitForTimed(() -> {
            TabLayout tabs = tabs(row);
            return tabs != null && tabs.getTabCount() > 1;
        }));
        // Rebinding the commerce row stands in for the home refreshing while its tabs are on
        // screen.
        feed.getAdapter().notifyItemChanged(row[0]);
        Host.idleFor(500);
        TabLayout tabs = tabs(row);
        int before = tabTaps();
        // Picks the tab that is not selected, so the select is a real change: with tab 0 selected,
        // tab 1 is picked, otherwise tab 0.
        tabs.getTabAt(tabs.getSelectedTabPosition() == 0 ? 1 : 0).select();
        assertTrue("the tab tap was not reported", waitForTimed(() -> tabTaps() > before));
        // Waits further so that a second report, if one is sent, arrives; the count must then be
        // exactly one more than before.
        Host.idleFor(2000);
        assertEquals(before + 1, tabTaps());
    }

    /** The home's commerce module's tabs, scrolled to (its row in row[0]); null until laid out. */
    private TabLayout tabs(int[] row) {
        // Only the first row of type 8 is used. scrollToPosition only requests a scroll, so the
        // holder can still be null and the caller polls again.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            if (feed.getAdapter().getItemViewType(i) == 8) {
                feed.scrollToPosition(i);
                row[0] = i;
                RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView.findViewById(R.id.tab_layout);
            }
        }
        return null;
    }

    /** How many commerce tab taps the event collector got. */
    private int tabTaps() {
        // Counts matching events instead of stopping at the first, so that a duplicate report
        // raises the count.
        JSONArray events = backend.store.list("events");
        int taps = 0;
        for (int i = 0; i < events.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped.
            if (events.optJSONObject(i) != null && events.optJSONObject(i).toString().contains("commerce_module_tab_")) {
                taps++;
            }
        }
        return taps;
    }

    /** Whether the event collector got the products carousel's ad event of this type. */
    private boolean reported(String type) {
        JSONArray events = backend.store.list("events");
        for (int i = 0; i < events.length(); i++) {
            try {
                // ue_pr holds JSON as a string and is parsed a second time; when it is missing,
                // "{}" has no "data", the lookup throws JSONException and the event is skipped.
                JSONObject event = new JSONObject(events.getJSONObject(i).optString("ue_pr", "{}"))
                        .getJSONObject("data").getJSONObject("data");
                if (type.equals(event.optString("type")) && "products".equals(event.optString("container"))) {
                    return true;
                }
            } catch (JSONException e) {
                // an event of another shape
            }
        }
        return false;
    }

    private void openFeed() throws Exception {
        // Sign-up has to finish before the second MainActivity starts, because its first start is
        // spent on the dialog.
        signUpAndAcceptAll();
        main = startMain();
        assertTrue(waitForTimed(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment));
        // The home's list is read directly from the fragment's recyclerView field.
        feed = ((PregnancySummaryFragment) main.getCurrentFragment()).recyclerView;
    }

    /**
     * The home's products carousel, scrolled to; null until it is laid out. The feed's rows come in as
     * their loaders finish, so each wait looks it up again.
     */
    private RecyclerView products() {
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            if (feed.getAdapter().getItemViewType(i) == 8) { // PregnancyModeAdapter's commerce tabs
                feed.scrollToPosition(i);
                RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(i);
                RecyclerView pages = row == null ? null : row.itemView.findViewById(R.id.view_pager);
                // Position 0 has no holder while the pager has not laid it out yet, or while
                // another page sits in view.
                RecyclerView.ViewHolder page = pages == null ? null : pages.findViewHolderForAdapterPosition(0);
                if (page == null && pages != null && pages.getChildCount() > 0) {
                    // The day's deals can come in before the week's products: their page, shown first,
                    // stays in view when the products page is put before it. The products tab is tapped.
                    ((TabLayout) row.itemView.findViewById(R.id.tab_layout)).getTabAt(0).select();
                }
                // The call that taps the tab still returns null; a later poll then finds the
                // products page laid out.
                return page instanceof ProductCarouselViewHolder2 ? ((ProductCarouselViewHolder2) page).getRecyclerView() : null;
            }
        }
        return null;
    }

    /** The carousel's row at the position, scrolled to; null until it is laid out. */
    private RecyclerView.ViewHolder productAt(int position) {
        RecyclerView products = products();
        // A position past the carousel's current item count gives null, so the waits keep polling
        // until enough products have loaded.
        if (products == null || products.getAdapter().getItemCount() <= position) {
            return null;
        }
        products.scrollToPosition(position);
        // Can still be null right after the scroll, until the next layout pass.
        return products.findViewHolderForAdapterPosition(position);
    }

    /** The carousel's first product ad, once laid out. */
    private TemplateProductAdViewHolder ad() {
        RecyclerView products = products();
        for (int i = 0; products != null && i < products.getAdapter().getItemCount(); i++) {
            // The first row of view type 1 is taken as the ad. If it is not laid out yet, null is
            // returned without looking further and the wait tries again.
            if (products.getAdapter().getItemViewType(i) == 1) {
                RecyclerView.ViewHolder h = productAt(i);
                return h instanceof TemplateProductAdViewHolder ? (TemplateProductAdViewHolder) h : null;
            }
        }
        return null;
    }

    private static boolean shows(RecyclerView.ViewHolder row, String text) {
        return row != null && Host.shows(row.itemView, text);
    }

    private void signUpAndAcceptAll() throws Exception {
        // Robolectric records started activities but does not launch them, so each step builds the
        // next activity from the intent the previous one recorded.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.type(register, R.id.name_edit, "new.user@example.com");
        Host.type(register, R.id.zip_code, "10001");
        Host.idleFor(2000);
        // Continue is clicked only once it is visible and Host.stateFilled accepts the form.
        assertTrue(waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == android.view.View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        // Tapping the title triggers a permission request. Robolectric does not answer requests,
        // so the grant is delivered by hand through onRequestPermissionsResult.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(waitForTimed(register::isFinishing));
        // Registration must finish with RESULT_OK, which the picker's startActivityForResult would
        // receive.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        MainActivity first = startMain();
        // The first MainActivity shows an AlertDialog, and its positive button is taken as
        // accepting all.
        assertTrue(waitForTimed(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(1000);
        // This first MainActivity is finished, so openFeed starts a fresh one with the dialog
        // already answered.
        first.finish();
    }

    private MainActivity startMain() throws Exception {
        // The launcher intent is aimed at the app's own package and goes to StartupActivity. The
        // activity that StartupActivity starts must be MainActivity, and it is built from that
        // same intent so its extras are kept.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        assertTrue(waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }
}
