/*
 * Tests the community screen's My activity tab against a local backend with a signed-in member.
 * signIn creates the member through the backend's user endpoint, then signs in through
 * LoginActivity's form and waits for that screen to finish. Each test writes rows straight into
 * the backend store under the member's id and opens the community through DeepCommunityActivity's
 * forwarding. It then selects the second tab and searches the view tree for row titles by exact
 * text. The second test also scrolls to the list's end and follows See more into another
 * CommunityActivity.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qualalia.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The community's My activity tab: a discussion the member bookmarked (on any device) is listed, and so are the
 * discussions she took part in lately, with a See more that opens all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept for direct access to the backend store, where the tests plant bookmarks and
     * discussions.
     */
    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The account is created with both consent types listed; the login form then signs in with
        // the same email and password.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM"))
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishing marks the end of sign-in, so every test starts signed in.
        PostTopicTest.await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aBookmarkedDiscussionIsListedOnMyActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The member's id as the backend stored it, turned into the string that the bookmark and
        // topic rows use.
        String me = String.valueOf(backend.store.find("users", "Email", "ann@example.com").getLong("WteId"));
        // Bookmark rows are keyed by member id and topic id joined with a slash; for example,
        // member 12 and topic 5004 give "12/5004".
        backend.store.put("community_bookmarks", "Key", new JSONObject().put("Key", me + "/5004").put("UserId", me)
                .put("TopicId", "5004").put("Date", "2026-12-01T10:00:00+0000"));
        // Syncs the community data before the screen opens, so the bookmark planted in the backend
        // is there to list.
        host.Host.sync(app, "com.zennezo.provider.community", System.out);

        Activity deep = Robolectric.buildActivity(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums")).setClass(app, DeepCommunityActivity.class)).setup().get();
        // DeepCommunityActivity forwards the link by starting another activity; that intent is
        // what opens the community screen.
        Intent started = shadowOf(deep).getNextStartedActivity();
        assertNotNull("the community link opened nothing", started);
        View screen = Robolectric.buildActivity(CommunityActivity.class, started).setup().get().getWindow().getDecorView();
        TabLayout tabs = find(screen, TabLayout.class);
        // Index 1 is the second tab, My activity.
        tabs.getTabAt(1).select();

        assertTrue("the bookmark is not listed", host.Host.waitFor(
                () -> findText(screen, "What did you pack in your hospital bag?") != null));
        TextView title = findText(screen, "What did you pack in your hospital bag?");
        // A nonzero width shows that the row was laid out, not only bound.
        assertTrue("the bookmark's row is not shown", title.isShown() && title.getWidth() > 0);
    }

    @Test
    public void herRecentDiscussionsSeeMoreListsThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = String.valueOf(backend.store.find("users", "Email", "ann@example.com").getLong("WteId"));
        java.text.SimpleDateFormat dates = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        // She started 21 discussions in the last days, one a minute: more than the tab's page of 20.
        for (int i = 1; i <= 21; i++) {
            // Ids run from 7001 to 7021, and question i is dated i minutes ago, so "My question 1"
            // is the newest and 21 the oldest.
            String id = String.valueOf(7000 + i);
            String date = dates.format(new java.util.Date(System.currentTimeMillis() - i * 60000L));
            backend.store.put("community_topics", "Id", new JSONObject().put("Id", id).put("Uid", "u" + id)
                    .put("GroupId", "first-time-parents").put("Title", "My question " + i).put("AuthorId", me)
                    .put("Created", date).put("LastUpdated", date).put("Tags", new JSONArray()));
            // Each discussion gets a root message with the same id, no parent, and a RootId
            // pointing at itself.
            backend.store.put("community_messages", "Id", new JSONObject().put("Id", id).put("TopicId", id)
                    .put("ParentId", JSONObject.NULL).put("RootId", id).put("MessageText", "<p>Asking " + i + "</p>")
                    .put("AuthorId", me).put("PublishedDate", date).put("UpdatedDate", date)
                    .put("IsHidden", false).put("PreviewUrls", new JSONArray()));
        }
        Activity deep = Robolectric.buildActivity(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums")).setClass(app, DeepCommunityActivity.class)).setup().get();
        Activity community = Robolectric.buildActivity(CommunityActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        View screen = community.getWindow().getDecorView();
        find(screen, TabLayout.class).getTabAt(1).select();

        // My activity lists them under Recent activity, and its See more opens all of them.
        assertTrue("her discussions are not listed", host.Host.waitFor(() -> findText(screen, "My question 1") != null));
        View row = findText(screen, "My question 1");
        // Climbs from the row's title up to the RecyclerView that holds it.
        while (!(row instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) row;
        // Scrolls to the last adapter position, then measures and lays out the list at its current
        // size. This gives the rows near the end views before the text search for See more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Matches the button by the exact text of its string resource.
        findText(screen, app.getString(R.string.bookmarks_see_more)).performClick();
        Intent all = shadowOf(community).getNextStartedActivity();
        assertNotNull("See more opened nothing", all);
        View discussions = Robolectric.buildActivity(CommunityActivity.class, all).setup().get().getWindow().getDecorView();
        // The opened screen passes when it lists "My question 2".
        assertTrue("the discussions are not listed", host.Host.waitFor(() -> findText(discussions, "My question 2") != null));
    }

    /**
     * Searches depth-first, parent first, and returns the first view of the given type, the root
     * included, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth-first, needing the whole text to equal the target, and does not check whether
     * the view is shown. The loop stops at the first hit.
     */
    private static TextView findText(View v, String text) {
        TextView found = null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            found = (TextView) v;
        }
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
