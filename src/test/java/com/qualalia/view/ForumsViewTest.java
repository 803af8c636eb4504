/*
 * Runs end-to-end tests of the forum screens against a BackendServer, which is kept in server so
 * tests can read its store directly. Each test starts with a newly joined member and a due date
 * 150 days away, and the due month names the monthly group. The tests cover five things: entering
 * the monthly board and signing in, posting topics and replies or saving them as drafts to send
 * later, paging through long topics, refusing pasted text beyond a length limit, and deleting
 * drafts. The static helpers find lists, build rows and read texts, and ForumErrorsTest uses them
 * too.
 */
package com.qualalia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.OldProgram;
import com.qualalia.activities.MainMenu;
import com.qualalia.activities.NewPostActivity;
import com.qualalia.activities.ReplyPostActivity;
import com.qualalia.activities.UnpublishedNewPostActivity;
import com.qualalia.activities.UnpublishedReplyPostActivity;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.model.forum.Board;
import com.qualalia.model.forum.NewTopic;
import com.qualalia.model.forum.Post;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationObjects.class)
public class ForumsViewTest {

    /**
     * Stops the server after each test so the next setUp can start a new one on its own temporary
     * folder.
     */
    @After
    public void stopServer() {
        BackendServer.stopRunning();
    }

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    /**
     * Held so tests can look up what the server stored, through server.store.find.
     */
    private BackendServer server;
    private String email;
    private MyDate due;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the join request below.
        server = BackendServer.start(dataDir.getRoot());
        email = "maple" + System.nanoTime() + "@example.com";
        OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_member_site_url) + "join",
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret&name=Maple");
        // 150 days ahead. Its month and year name the monthly board and make up its Due in
        // heading.
        due = OldProgram.storeDueDate(RuntimeEnvironment.getApplication(), 150);
    }

    @Test
    public void browsesBoardsSignsInPostsATopicAndReadsIt() {
        // Starts on the monthly board's topic list while signed out.
        MainMenu menu = openMonthlyGroup();
        ListView topics = listOf(menu, R.id.topics_title);
        assertEquals("You are not logged in", text(menu, R.id.topics_login_labl));

        // The login button opens the login dialog, which signIn then finds as the latest dialog
        // and fills in.
        OldProgram.click(menu, R.id.topics_login_btn);
        signIn(menu);
        assertEquals("Successful log-in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("You are logged in", text(menu, R.id.topics_login_labl));

        // The new-topic button starts NewPostActivity for a result. Robolectric only records the
        // intent, so the test builds the activity from it.
        OldProgram.click(menu, R.id.topics_new_topic_btn);
        Intent newTopic = OldProgram.startedForResult(menu, NewPostActivity.class).intent;
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, newTopic).setup().get();
        // The folder shown first is the board's first folder.
        assertEquals("General", text(post, R.id.new_topic_folder));
        ((TextView) post.findViewById(R.id.new_topic_topic_name)).setText("Sleeping on my side");
        ((TextView) post.findViewById(R.id.new_topic_post)).setText("Is it ok?\nThanks & bye");
        // The body holds a line break and an ampersand, which the post list at the end must show
        // unchanged.
        OldProgram.click(post, R.id.new_topic_post_btn);
        // The post is done when the activity's result becomes OK, and the success dialog is then
        // the latest one.
        OldProgram.waitFor(() -> shadowOf(post).getResultCode() == Activity.RESULT_OK);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Post Success", shadowOf(sent).getTitle().toString());
        // Pressing the neutral button of the success dialog finishes the post screen.
        OldProgram.press(sent, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(post.isFinishing());

        // Robolectric does not deliver results by itself, so the menu is handed RESULT_OK for the
        // same intent, after which its topic list shows the new topic.
        shadowOf((Activity) menu).receiveResult(newTopic, Activity.RESULT_OK, null);
        OldProgram.waitFor(() -> count(topics) == 3); // header, the topic, footer
        assertEquals("Sleeping on my side", text(row(topics, 1), R.id.topic_title));

        // Position 1 is the first topic, just after the header row.
        topics.performItemClick(null, 1, 0);
        ListView posts = (ListView) menu.findViewById(R.id.posts_posts_list);
        OldProgram.waitFor(() -> count(posts) == 2); // the post, footer
        assertEquals("Sleeping on my side", text(menu, R.id.posts_title));
        // Row 0 is the topic's own post, showing the author's name and number 1.
        View first = row(posts, 0);
        assertEquals("Is it ok?\nThanks & bye", text(first, R.id.post_content));
        assertEquals("Maple", text(first, R.id.post_from));
        assertEquals("Post #1", text(first, R.id.post_post_id));
    }

    @Test
    public void keepsAReplyAsADraftAndSendsItLaterAfterSigningIn() throws Exception {
        // Logging in on the auth service returns the member id, which becomes the topic's creator
        // and, later, the reply's replied_to value.
        String id = OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_auth_service_url)
                + "AuthenticationService/Auth.svc/login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret");
        // The server answers in JSON, and its message_id is later matched against the stored
        // reply's parent.
        JSONObject topic = new JSONObject(OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_forum_site_url)
                + "forums/services/" + due.getDisplayFormat("MMMM-yyyy").toLowerCase(),
                "forums_topic[title]=Bags&forums_topic[content]=What+is+in+yours&forums_topic[creator]=" + id + "&folder_name=questions"));

        MainMenu menu = openMonthlyGroup();
        ListView topics = listOf(menu, R.id.topics_title);
        OldProgram.waitFor(() -> count(topics) >= 3);
        topics.performItemClick(null, 1, 0);
        ListView posts = (ListView) menu.findViewById(R.id.posts_posts_list);
        OldProgram.waitFor(() -> count(posts) == 2);

        // Replying to the first post starts ReplyPostActivity for a result, and that screen shows
        // the name of the author being answered.
        row(posts, 0).findViewById(R.id.post_reply_btn).performClick();
        Intent replyIntent = OldProgram.startedForResult(menu, ReplyPostActivity.class).intent;
        ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class, replyIntent).setup().get();
        assertEquals("Maple", text(reply, R.id.reply_post_creator));
        ((TextView) reply.findViewById(R.id.reply_post_body)).setText("A book and snacks");
        // Saving a draft shows a dialog, and its neutral button finishes the reply screen.
        OldProgram.click(reply, R.id.reply_post_save_draft_btn);
        OldProgram.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(reply.isFinishing());

        // Going back twice returns to the groups page, where the unpublished-posts entry must now
        // be visible.
        OldProgram.click(menu, R.id.posts_back_btn);
        OldProgram.click(menu, R.id.topics_back_btn);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.groups_unpublished_posts).getVisibility());
        OldProgram.click(menu, R.id.groups_unpublished_posts_btn);
        ListView drafts = (ListView) menu.findViewById(R.id.unpublished_posts_posts_list);
        assertEquals(1, drafts.getAdapter().getCount());
        // The draft's title in the list ends with the name of the author being answered.
        assertTrue(text(row(drafts, 0), R.id.unpublished_title).endsWith("] to Maple"));
        drafts.performItemClick(null, 0, 0);
        Intent draftIntent = shadowOf((Activity) menu).getNextStartedActivity();
        // The draft screen is built from the intent the list click started, and it must show the
        // saved body.
        UnpublishedReplyPostActivity draft = Robolectric.buildActivity(UnpublishedReplyPostActivity.class, draftIntent).setup().get();
        assertEquals("A book and snacks", text(draft, R.id.reply_post_body));

        OldProgram.click(draft, R.id.reply_post_post_btn); // not signed in: the sign-in dialog
        signIn(draft);
        // The second click posts, because signIn has left a user id in the application.
        OldProgram.click(draft, R.id.reply_post_post_btn);
        OldProgram.waitFor(() -> shadowOf(draft).getResultCode() == Activity.RESULT_OK);
        assertEquals("Post Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        DbManager db = new DbManager(draft);
        db.open();
        // A draft that has been sent is removed, leaving getUnpublishedPosts null.
        assertNull(db.getUnpublishedPosts());
        db.close();
        // The server must hold a reply whose parent is the topic's first message, with the draft
        // text and the member id as replied_to.
        JSONObject sent = server.store.find("old_posts", "parent", topic.getLong("message_id"));
        assertNotNull(sent);
        assertEquals("A book and snacks", sent.getString("content"));
        assertEquals(id, sent.getString("replied_to"));
    }

    @Test
    public void aTopicOfMoreThanAPageOffersMorePosts() throws Exception {
        String id = OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_auth_service_url)
                + "AuthenticationService/Auth.svc/login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret");
        String board = RuntimeEnvironment.getApplication().getString(R.string.old_forum_site_url)
                + "forums/services/" + due.getDisplayFormat("MMMM-yyyy").toLowerCase();
        JSONObject topic = new JSONObject(OldProgram.post(board, "forums_topic[title]=Names&forums_topic[content]=Ideas"
                + "&forums_topic[creator]=" + id + "&folder_name=questions"));
        for (int i = 0; i < 20; i++) { // 21 posts: a page of 20 and one more
            // Each reply names the topic's first message as its parent.
            OldProgram.post(board + "/topic/" + topic.getLong("topic_id"), "forums_response[content]=Reply&forums_response[creator]="
                    + id + "&forums_response[parent_id]=" + topic.getLong("message_id"));
        }

        MainMenu menu = openMonthlyGroup();
        ListView topics = listOf(menu, R.id.topics_title);
        OldProgram.waitFor(() -> count(topics) >= 3);
        topics.performItemClick(null, 1, 0);
        // The more button appears once the posts list has a further page to fetch.
        OldProgram.waitFor(() -> menu.findViewById(R.id.posts_more_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDraftTopicKeepsItsFolder() {
        MainMenu menu = openMonthlyGroup();
        OldProgram.click(menu, R.id.topics_new_topic_btn);
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class,
                OldProgram.startedForResult(menu, NewPostActivity.class).intent).setup().get();
        // Tapping the folder field opens a list dialog. Item 2 is the third folder, which the
        // field then shows.
        OldProgram.click(post, R.id.new_topic_folder);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        assertEquals("Birth stories", text(post, R.id.new_topic_folder));
        ((TextView) post.findViewById(R.id.new_topic_topic_name)).setText("Our story");
        ((TextView) post.findViewById(R.id.new_topic_post)).setText("It was quick");
        // Saving as a draft and pressing the neutral button stores the draft and leaves the post
        // screen.
        OldProgram.click(post, R.id.new_topic_save_draft_btn);
        OldProgram.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);

        // Going back from the topics reaches the groups page and its unpublished-posts list, where
        // the only draft is at position 0.
        OldProgram.click(menu, R.id.topics_back_btn);
        OldProgram.click(menu, R.id.groups_unpublished_posts_btn);
        ((ListView) menu.findViewById(R.id.unpublished_posts_posts_list)).performItemClick(null, 0, 0);
        UnpublishedNewPostActivity draft = Robolectric.buildActivity(UnpublishedNewPostActivity.class,
                shadowOf((Activity) menu).getNextStartedActivity()).setup().get();
        // The reopened draft must show the folder that was picked, not the board's first folder.
        assertEquals("Birth stories", text(draft, R.id.new_topic_folder));
    }

    @Test
    public void aPasteOverSelectedTextThatPassesTheLimitKeepsTheText() {
        // The reply screen is opened with a bare Post that carries only an author name.
        Post replied = new Post();
        replied.setAuthorName("Maple");
        ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReplyPostActivity.class).putExtra(ReplyPostActivity.REPLY_POST, replied)).setup().get();
        Board board = new Board();
        board.setFoldernames(new String[] {"general"});
        board.setFolderDisplayNames(new String[] {"General"});
        NewPostActivity topic = Robolectric.buildActivity(NewPostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewPostActivity.class).putExtra("board", board)).setup().get();
        // 1990 dots plus " snacks" make 1997 characters.
        String text = new String(new char[1990]).replace('\0', '.') + " snacks";
        for (EditText body : new EditText[] {reply.findViewById(R.id.reply_post_body), topic.findViewById(R.id.new_topic_post)}) {
            body.setText(text);
            // Replacing the six characters of snacks, from 1991 up to 1997, with a 22-character
            // phrase would leave 1997 - 6 + 22 characters. That is past the limit, so the edit is
            // refused.
            body.getText().replace(1991, 1997, "a book and some snacks"); // 2013 characters
            // Both the reply body and the new-topic body must keep the original text unchanged.
            assertEquals(text, body.getText().toString());
        }
    }

    @Test
    public void aTopicKeepsThePlusSignsOfItsText() throws Exception {
        String id = OldProgram.post(RuntimeEnvironment.getApplication().getString(R.string.old_auth_service_url)
                + "AuthenticationService/Auth.svc/login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Setting the id directly takes the place of signing in through the login dialog.
        menu.getGlobal().setUserId(id);
        Board board = new Board();
        board.setForumName(due.getDisplayFormat("MMMM-yyyy").toLowerCase());
        board.setFoldernames(new String[] {"general"});
        board.setFolderDisplayNames(new String[] {"General"});
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class,
                new Intent(menu, NewPostActivity.class).putExtra("board", board)).setup().get();
        ((TextView) post.findViewById(R.id.new_topic_topic_name)).setText("Sizes");
        ((TextView) post.findViewById(R.id.new_topic_post)).setText("Size 2+ or 3+?");
        // In a form-encoded body an unescaped plus is read as a space, so the stored content must
        // still hold both plus signs.
        OldProgram.click(post, R.id.new_topic_post_btn);
        OldProgram.waitFor(() -> shadowOf(post).getResultCode() == Activity.RESULT_OK);

        // Finds the topic by title in the server store, then finds its first post by topic id.
        JSONObject topic = server.store.find("old_topics", "title", "Sizes");
        assertEquals("Size 2+ or 3+?", server.store.find("old_posts", "topic", topic.getLong("id")).getString("content"));
    }

    @Test
    public void aDraftBelowADeletedOneStillOpensItself() {
        MainMenu menu = openMonthlyGroup();
        // Three drafts are written straight into the database before the drafts list is opened, so
        // the list shows all three.
        DbManager db = new DbManager(menu);
        db.open();
        for (String title : new String[] {"One", "Two", "Three"}) {
            db.insertUnpublishedTopic("2025-03-01 10:00:00", title, "Text", new String[] {"general"},
                    new String[] {"General"}, "general", "june-2025");
        }
        db.close();
        OldProgram.click(menu, R.id.topics_back_btn);
        OldProgram.click(menu, R.id.groups_unpublished_posts_btn);
        ListView drafts = (ListView) menu.findViewById(R.id.unpublished_posts_posts_list);
        // A long press on the first draft asks whether to delete it. The button pressed next
        // confirms, leaving two rows.
        drafts.getOnItemLongClickListener().onItemLongClick(drafts, null, 0, 0);
        OldProgram.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // "YES"
        assertEquals(2, drafts.getAdapter().getCount());

        // Clears the recorded intents so the next started activity is the one from the click
        // below.
        shadowOf((Activity) menu).clearNextStartedActivities();
        // After the delete, row 1 is the third draft. Its intent must carry that draft, not the
        // one that was at row 1 before.
        drafts.performItemClick(null, 1, 1);
        Intent open = shadowOf((Activity) menu).getNextStartedActivity();
        assertEquals("Three", ((NewTopic) open.getSerializableExtra("new_topic")).getTitle());
    }

    /** The groups tab, its boards downloaded, then the board of the user's due month. */
    private MainMenu openMonthlyGroup() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.getTabHost().setCurrentTabByTag(MainMenu.FORUMS);
        String monthly = "Due in " + due.getDisplayFormat("MMMM yyyy");
        // The heading changes to Due in and the due month once the boards have been downloaded.
        OldProgram.waitFor(() -> text(menu, R.id.groups_your_monthly_groups).equals(monthly));
        List<String> titles = new ArrayList<>();
        ListAdapter boards = listOf(menu, R.id.groups_your_monthly_groups).getAdapter();
        // Item 0 is left out. The other boards must include the first-time parents board and must
        // not include the first-year board.
        for (int i = 1; i < boards.getCount(); i++) {
            titles.add(((Board) boards.getItem(i)).getTitle());
        }
        assertTrue(titles.toString(), titles.contains("First-time parents"));
        assertFalse(titles.toString(), titles.contains("Babies: the first year"));

        // Opening the monthly group gives the topic list the same Due in heading.
        OldProgram.click(menu, R.id.groups_montly_group);
        OldProgram.waitFor(() -> text(menu, R.id.topics_title).equals(monthly));
        return menu;
    }

    /**
     * Fills the latest dialog, which must be a LoginDialog, with the email, the password secret
     * and remember checked. It submits the dialog and waits until the application holds a user id.
     */
    private void signIn(Activity activity) {
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.login_dialog_username)).setText(email);
        ((TextView) login.findViewById(R.id.login_dialog_password)).setText("secret");
        ((CheckBox) login.findViewById(R.id.login_dialog_remember_chk)).setChecked(true);
        login.findViewById(R.id.login_dialog_ok_btn).performClick();
        GlobalApplicationObjects global = (GlobalApplicationObjects) activity.getApplication();
        OldProgram.waitFor(() -> global.getUserId_2() != null);
    }

    /**
     * Climbs from a view inside the list, such as its header, up through the parents to the
     * enclosing ListView.
     */
    static ListView listOf(Activity activity, int headerViewId) {
        View view = activity.findViewById(headerViewId);
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        return (ListView) view;
    }

    /**
     * A list with no adapter yet counts as empty, so waits can poll before any data arrives.
     */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Builds the row fresh from the adapter instead of taking an on-screen child, so rows that
     * were never laid out can still be read.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads a TextView's text by id within an activity; the overload below does the same within a
     * view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
