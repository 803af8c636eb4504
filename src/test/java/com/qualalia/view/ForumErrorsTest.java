/*
 * Runs the forum screens against a BackendServer that is started in a temporary folder before each
 * test and stopped after it. Each test has a newly joined member and a due date 100 days away. The
 * tests check the refusal and lockout messages on sign-in, that a topic the server turns down is
 * kept as a draft, and that the monthly group's topics load twenty at a time through a more
 * button, including a retry after a failed request.
 */
package com.qualalia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.OldProgram;
import com.qualalia.activities.MainMenu;
import com.qualalia.activities.NewPostActivity;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.model.forum.Board;
import com.qualalia.model.forum.NewTopic;
import com.qualalia.model.forum.Topic;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import backend.BackendServer;

/** The forum's refusals as the older program shows them, and its paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class ForumErrorsTest {

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    /**
     * Made unique with System.nanoTime, so each join creates a new member.
     */
    private String email;
    private MyDate due;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the join request below is sent.
        BackendServer.start(dataDir.getRoot());
        email = "oak" + System.nanoTime() + "@example.com";
        // Creates the member directly on the member site with the password secret, which the tests
        // then use to sign in or log in.
        OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_member_site_url) + "join",
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret&name=Oak");
        // The returned date is kept because the monthly board's name and heading are derived from
        // it later.
        due = OldProgram.storeDueDate(RuntimeEnvironment.getApplication(), 100);
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    @After
    public void stopServer() {
        BackendServer.stopRunning();
    }

    @Test
    public void aWrongPasswordIsNotRecognizedAndFiveOfThemBlockTheEmail() {
        // All five wrong tries must get the same not-recognized message. The sixth try, even with
        // the right password, gets the lockout message and leaves no user id set.
        for (int i = 0; i < 5; i++) {
            assertEquals("Sorry, your email or password has not been recognized by our system. "
                    + "Please try again or create an account.", signIn("wrong"));
        }
        assertTrue(signIn("secret").startsWith("You have attempted to log in too many times"));
        assertEquals(null, menu.getGlobal().getUserId_2());
    }

    @Test
    public void aTopicTheForumRefusesIsKeptAsADraft() {
        menu.getGlobal().setUserId("12345678"); // no such member
        // The board's folder names and display names are matched index for index.
        Board board = new Board();
        board.setForumName("first-time-parents");
        board.setFoldernames(new String[] {"general", "questions"});
        board.setFolderDisplayNames(new String[] {"General", "Questions"});
        Intent intent = new Intent(menu, NewPostActivity.class).putExtra("board", board);
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
        ((TextView) post.findViewById(R.id.new_topic_topic_name)).setText("Hello");
        ((TextView) post.findViewById(R.id.new_topic_post)).setText("First post");
        // The dialog showing before the click is kept so the wait can tell when a new one has
        // appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        OldProgram.click(post, R.id.new_topic_post_btn);
        OldProgram.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);

        assertEquals("Post Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // When the server refuses the topic, the post screen sets a cancelled result rather than
        // OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(post).getResultCode());
        // A separate DbManager on the same context reads the draft back, showing that it was
        // written with its title and forum name.
        DbManager db = new DbManager(post);
        db.open();
        NewTopic draft = db.getUnpublishedTopics()[0];
        db.close();
        assertEquals("Hello", draft.getTitle());
        assertEquals("first-time-parents", draft.getForumName());
    }

    @Test
    public void moreTopicsComeTwentyAPageAndKeepTheirBoard() throws Exception {
        // The helper leaves the list as a header, 20 topics and a footer, so the footer holding
        // the more button is row 21.
        ListView topics = monthlyGroupOfTwentyOneTopics();
        View more = ForumsViewTest.row(topics, 21).findViewById(R.id.topics_more_btn);
        // The monthly forum name is the due month and year in lower case, joined by a hyphen.
        String forum = due.getDisplayFormat("MMMM-yyyy").toLowerCase();

        more.performClick();
        // The button hides once the last page is in. The 23 rows are the header, 21 topics and the
        // footer. The topic posted first comes last, at 21, so topics are listed newest first.
        OldProgram.waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(23, topics.getAdapter().getCount());
        Topic oldest = (Topic) topics.getAdapter().getItem(21);
        assertEquals("Topic 0", oldest.getTitle());
        // A topic from the extra page must still carry the board's forum name.
        assertEquals(forum, oldest.getForumName());
    }

    @Test
    public void aMoreTopicsPageThatFailedIsAskedForAgain() throws Exception {
        ListView topics = monthlyGroupOfTwentyOneTopics();
        View more = ForumsViewTest.row(topics, 21).findViewById(R.id.topics_more_btn);

        // With the server stopped, the page request fails. The wait ends when the latest dialog is
        // no longer the progress dialog.
        BackendServer.stopRunning();
        more.performClick();
        OldProgram.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // the error
        // Restarting on the same folder keeps the stored topics, so the second click must fetch
        // the same page that failed before.
        BackendServer.start(dataDir.getRoot());
        more.performClick();
        OldProgram.waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(23, topics.getAdapter().getCount());
        assertEquals("Topic 0", ((Topic) topics.getAdapter().getItem(21)).getTitle());
    }

    /** 21 topics posted to her monthly group, which she opens: its first page of 20, with "more" shown. */
    private ListView monthlyGroupOfTwentyOneTopics() throws Exception {
        // Logs in on the auth service to get the member id, which is used as the creator of each
        // topic.
        String id = OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_auth_service_url)
                + "AuthenticationService/Auth.svc/login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret");
        String forum = due.getDisplayFormat("MMMM-yyyy").toLowerCase();
        // Twenty-one topics are one more than a page of 20, so the more button must appear.
        for (int i = 0; i < 21; i++) {
            OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_forum_site_url)
                    + "forums/services/" + forum, "forums_topic[title]=Topic+" + i
                    + "&forums_topic[content]=Text&forums_topic[creator]=" + id + "&folder_name=general");
        }
        menu.getTabHost().setCurrentTabByTag(MainMenu.FORUMS);
        // The groups tab has loaded its boards once the heading starts with Due in.
        OldProgram.waitFor(() -> ((TextView) menu.findViewById(R.id.groups_your_monthly_groups)).getText().toString().startsWith("Due in "));
        OldProgram.click(menu, R.id.groups_montly_group);
        String monthly = "Due in " + due.getDisplayFormat("MMMM yyyy");
        OldProgram.waitFor(() -> ForumsViewTest.text(menu, R.id.topics_title).equals(monthly));
        ListView topics = ForumsViewTest.listOf(menu, R.id.topics_title);
        OldProgram.waitFor(() -> ForumsViewTest.count(topics) == 22); // header, 20 topics, footer
        View more = ForumsViewTest.row(topics, 21).findViewById(R.id.topics_more_btn);
        OldProgram.waitFor(() -> more.getVisibility() == View.VISIBLE);
        return topics;
    }

    /**
     * Opens a new LoginDialog on the menu and submits the stored email with the given password. It
     * returns the message of the first alert that is not the progress dialog, dismissing that
     * alert so the next call starts without it.
     */
    private String signIn(String password) {
        LoginDialog login = new LoginDialog(menu);
        login.show();
        ((TextView) login.findViewById(R.id.login_dialog_username)).setText(email);
        ((TextView) login.findViewById(R.id.login_dialog_password)).setText(password);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.login_dialog_ok_btn).performClick();
        OldProgram.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // past "Signing in..."
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        answer.dismiss();
        return shadowOf(answer).getMessage().toString();
    }
}
