/*
 * Drives the community screens against a local BackendServer started in a per-test temporary
 * folder, after signIn has registered an account over HTTP and signed in through LoginActivity.
 * Every screen is opened through open, which records its controller so that stopBackend can pause,
 * stop and destroy them newest first before the server stops. The form tests reach
 * CommunityCreateTopicActivity through createTopicIntent, which follows a group link to
 * CommunityActivity, presses its new-topic button and records that group page in groupPage.
 * Results are checked through the backend's public API with get. await and post are
 * package-private statics that MyGroupsTest also calls.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalia.view.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zennezo.abtest.FirebaseABProvider;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.zennezo.ui.view.ComposeMessageLayout;

/**
 * Post a topic and reply: a signed-in member starts a discussion from a group page (a missing title
 * is refused; leaving a title like existing ones tells how many similar discussions exist; a link
 * in the text shows its preview; a picked photo is uploaded with it) and replies in a discussion
 * from its reply box.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTopicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void signIn() throws Exception {
        BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The account has to exist on the backend before the login form below can sign in with it.
        post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM")));
        Activity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishing is taken as the sign-in being complete.
        await(login::isFinishing);
    }

    /** The screens opened, closed after the test so that none of their work outlives it. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void stopBackend() {
        // open inserts each controller at index 0, so screens are torn down in the reverse of the
        // order they were opened.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    /**
     * Builds the controller, records it, then runs setup, which takes the activity through create,
     * start and resume; it returns the activity itself.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(0, screen);
        return screen.setup().get();
    }

    @Test
    public void newDiscussionFromTheGroupPageIsPosted() throws Exception {
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        form.bodyEdit.setText("Any tips for the first night home?");
        // Publishing with a body but no title must set the validation error on titleEdit and leave
        // the form open.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        assertEquals(form.getString(R.string.create_community_title_validation_error), String.valueOf(form.titleEdit.getError()));
        assertFalse(form.isFinishing());

        form.titleEdit.setText("First night home");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        // The form finishing after a valid publish is the sign that the post completed.
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The topic is confirmed on the backend through the group's public topics list, not just
        // in the app.
        String topics = get("/services/Community/api/v3/public/groups/uid/first-time-parents/topics");
        assertTrue(topics, topics.contains("First night home"));
    }

    @Test
    public void theFormsFirstOpenTellsHowToKeepTheCommunitySafe() throws Exception {
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        // The help dialog is shown when the form first opens and is found by its tag.
        androidx.fragment.app.DialogFragment help = (androidx.fragment.app.DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(CommunityCreateTopicActivity.TAG_HELP_COMMUNITY_SAFE);
        View shown = help.getDialog().getWindow().getDecorView();
        assertTrue(hasText(shown, form.getString(R.string.help_community_safe_text)));
        shown.findViewById(R.id.btn_negative).performClick();
        // Idling runs the dismissal that the negative button posts, after which the dialog
        // fragment is no longer added.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isAdded());
    }

    @Test
    public void leavingATitleTellsOfSimilarDiscussionsAndListsThem() throws Exception {
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        // The similar-discussions lookup runs when the title loses focus, so the title is focused
        // before typing and focus then moves to the body.
        form.titleEdit.requestFocus();
        form.titleEdit.setText("Packing the hospital bag");
        form.bodyEdit.requestFocus();
        // Quantity 1 with format argument 1 gives the singular text, so exactly one similar
        // discussion is expected.
        String told = form.getResources().getQuantityString(R.plurals.community_similar_discussions_fmt, 1, 1);
        await(() -> form.snackbar != null && form.snackbar.isShown());
        assertTrue(hasText(form.snackbar.getView(), told));

        // Its View lists them.
        form.snackbar.getView().findViewById(R.id.status_snackbar_action).performClick();
        Intent search = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        View results = open(SearchActivity.class, search).getWindow().getDecorView();
        // await fails with "timed out" if the matching discussion never appears in the results.
        await(() -> host.Host.shows(results, "What did you pack in your hospital bag?"));
    }

    @Test
    public void replyFromTheDiscussionIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5001"))
                .setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity discussion = open(CommunityActivity.class, started[0]);
        ComposeMessageLayout compose = discussion.findViewById(R.id.compose_layout);
        // The send button is disabled while the reply box is empty.
        assertFalse(compose.sendButton.isEnabled());

        compose.messageInput.setText("Same here, due in May!");
        compose.sendButton.performClick();
        // The reply box clearing is taken as the reply having been sent.
        await(() -> compose.messageInput.length() == 0);
        String thread = get("/services/Community/api/v3/public/topics/id/5001/messages/tree");
        assertTrue(thread, thread.contains("Same here, due in May!"));
    }

    @Test
    public void aNewReplyIsDatedNow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComposeMessageLayout compose = openDiscussion("5004").findViewById(R.id.compose_layout);
        compose.messageInput.setText("A going-home outfit too!");
        compose.sendButton.performClick();
        await(() -> compose.messageInput.length() == 0);
        // Opened again, the discussion dates her reply now (0x7f140676), as it dates the older rows.
        Activity again = openDiscussion("5004");
        // The same discussion is opened again, and the reply must share a row with the "now" text.
        await(() -> rowShows(again.findViewById(android.R.id.list), "A going-home outfit too!", app.getString(R.string.now)));
    }

    /** The discussion's screen, from its link. */
    private Activity openDiscussion(String id) throws Exception {
        // The forums link with a topic id is routed through DeepCommunityActivity, which starts
        // the discussion's CommunityActivity.
        Application app = RuntimeEnvironment.getApplication();
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/" + id))
                .setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        return open(CommunityActivity.class, started[0]);
    }

    @Test
    public void aPostedDiscussionHeadsItsGroupsListAndCountsInIt() throws Exception {
        // Kept because receiveResult below needs the same intent that the group page started.
        Intent create = createTopicIntent();
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, create);
        // groupPage is set only by createTopicIntent, so this line must come after that call. The
        // page must show 7 before posting.
        View page = groupPage.getWindow().getDecorView();
        await(() -> hasText(page, "7"));
        form.titleEdit.setText("Crib bumpers: yes or no?");
        form.bodyEdit.setText("Are they safe?");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await(form::isFinishing);
        // Back on the group page.
        shadowOf(groupPage).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After the result the count must read 8. Passing the title twice to rowShows only
        // requires some row to hold the title.
        await(() -> hasText(page, "8") && rowShows(groupPage.findViewById(android.R.id.list), "Crib bumpers: yes or no?", "Crib bumpers: yes or no?"));
    }

    @Test
    public void aLinkToTheSiteShowsItsPagesPreview() throws Exception {
        // The preview flag is turned on in Remote Config before the form opens.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED, true));
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        System.gc(); // the phone collects garbage while she writes: the form keeps what its link preview needs
        form.bodyEdit.setText("See https://www.zennezo.com/first-year/baby-sleep/");
        await(() -> hasText(form.getWindow().getDecorView(), "Helping your baby sleep"));
        assertTrue(hasText(form.getWindow().getDecorView(), "Routines that many families find useful."));
        // Without the link, the preview goes.
        form.bodyEdit.setText("See the sleep article");
        // Removing the link from the body must make the preview disappear, so the test waits for
        // its title to go.
        await(() -> !host.Host.shows(form.getWindow().getDecorView(), "Helping your baby sleep"));
    }

    @Test
    public void newDiscussionShowsItsLinksPreviewAndPostsTheLink() throws Exception {
        FirebaseRemoteConfig.getInstance().setRemoteValues(Map.of(FirebaseABProvider.RC_KEY_COMMUNITY_PREVIEW_LINKS_ENABLED, true));
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        // The link points at the local backend, so its preview is fetched from that server.
        String link = "http://127.0.0.1:" + BackendServer.PORT + "/pages/symptoms-back-pain";
        form.titleEdit.setText("Back pain at night");
        form.bodyEdit.setText("This page helped me: " + link);
        await(() -> host.Host.shows(form.getWindow().getDecorView(), "Gentle stretches, good posture"));

        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await(form::isFinishing);
        // The posted opening message's PreviewUrls must contain the linked page.
        assertTrue(openingPost("Back pain at night").getJSONArray("PreviewUrls").toString().contains("symptoms-back-pain"));
    }

    @Test
    public void newDiscussionWithAPhotoUploadsIt() throws Exception {
        CommunityCreateTopicActivity form = open(CommunityCreateTopicActivity.class, createTopicIntent());
        form.titleEdit.setText("Nursery corner");
        form.bodyEdit.setText("Our nursery corner is ready.");
        File photo = tmp.newFile("corner.png");
        // A PNG from the app's drawable resources stands in for a picked photo and is copied into
        // the temporary folder.
        Files.copy(Paths.get("src/main/res/drawable/reaction_love.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // btn_next opens a chooser for a result, and the chooser's reply is given the photo file's
        // Uri.
        form.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The form has taken the photo once its image adapter holds exactly one item.
        await(() -> form.imageAdapter.getItemCount() == 1);

        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        await(form::isFinishing);
        String text = openingPost("Nursery corner").getString("MessageText");
        assertTrue(text, text.matches("(?s).*<img src=\"[^\"]*/images/u/[0-9]+\".*"));
    }

    /** The stored opening post of the first-time parents' discussion with this title. */
    private static JSONObject openingPost(String title) throws Exception {
        // Lists the group's topics and, for the first one whose Title matches, fetches its message
        // tree and returns the TopicMessage part. AssertionError is thrown if no topic matches.
        JSONArray topics = new JSONObject(get("/services/Community/api/v3/public/groups/uid/first-time-parents/topics"))
                .getJSONArray("Topics");
        for (int i = 0; i < topics.length(); i++) {
            if (title.equals(topics.getJSONObject(i).getString("Title"))) {
                return new JSONObject(get("/services/Community/api/v3/public/topics/id/"
                        + topics.getJSONObject(i).getString("Id") + "/messages/tree")).getJSONObject("TopicMessage");
            }
        }
        throw new AssertionError("not posted: " + title);
    }

    /** The group page that createTopicIntent opened. */
    private Activity groupPage;

    /** The new-topic form's intent, from the first-time parents group page's new topic button. */
    private Intent createTopicIntent() throws Exception {
        // The group link opens the group page through DeepCommunityActivity, just as a link from
        // outside the app would.
        Application app = RuntimeEnvironment.getApplication();
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents"))
                .setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        // The page is recorded in groupPage so later steps can pass results back to it.
        Activity group = groupPage = open(CommunityActivity.class, started[0]);
        View newTopic = group.findViewById(R.id.community_create_btn_holder);
        assertNotNull(newTopic);
        newTopic.performClick();
        Intent[] next = new Intent[1];
        // The new-topic screen is read from the application shadow, where every started activity
        // is recorded.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent create = next[0];
        assertEquals(CommunityCreateTopicActivity.class.getName(), create.getComponent().getClassName());
        return create;
    }

    /** Waits for the app, running its scheduled jobs as the system would, its clock moving 100 ms a round. */
    static void await(BooleanSupplier done) throws Exception {
        // The condition is checked once before the loop, so one that already holds does not
        // advance the clock. Otherwise there are up to 200 rounds, each moving the looper 100 ms,
        // so 20 s of app time, and sleeping 50 ms of real time so other threads can make progress.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Scheduled jobs are run every round, because nothing else runs them under
            // Robolectric.
            host.Host.runJobs(RuntimeEnvironment.getApplication(), System.out);
            Thread.sleep(50);
            ok = done.getAsBoolean();
        }
        assertTrue("timed out", ok);
    }

    /** Whether a row of the list, scrolled through, holds both texts. */
    private static boolean rowShows(androidx.recyclerview.widget.RecyclerView list, String text, String other) {
        // Visits each adapter position in turn, because only the rows laid out around the scroll
        // position exist as child views.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // scrollToPosition only requests a layout, so the list is measured and laid out here
            // at its current size to attach the rows around position i.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int j = 0; j < list.getChildCount(); j++) {
                // Both texts must be found in the same child row.
                if (hasText(list.getChildAt(j), text) && hasText(list.getChildAt(j), other)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares character by character, so a styled CharSequence still matches
        // plain text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the JSON body as UTF-8 to the local backend.
     */
    static void post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Rounding down to the hundred accepts any 2xx status: 201 becomes 200, while 404 becomes
        // 400 and fails.
        assertEquals(200, c.getResponseCode() / 100 * 100);
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        // For an error status, getInputStream throws an IOException, which propagates to the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
