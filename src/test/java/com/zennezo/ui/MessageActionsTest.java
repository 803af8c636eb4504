/*
 * Drives the community discussion screens end to end under Robolectric against a local
 * BackendServer: each test signs a new member in, opens a topic's discussion through its link,
 * works its rows, menus, dialogs and forms, and then checks what the backend store holds. Screens
 * are never started by the framework; a test takes the intent a screen started from its shadow and
 * opens the next screen itself with open, which also records the controller so teardown can
 * destroy it. The message-row, menu and text helpers at the end search the live view tree and the
 * window manager's root views, so they see only views that are currently shown.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import com.zennezo.ui.view.ComposeMessageLayout;

/**
 * Acting on a message of a discussion: blocking its author (the more button's menu, Block, then
 * confirming reports them), reacting to it (the react button's picker) and seeing who reacted (its
 * reactions count; opened again, it shows the reaction); and on the discussion: bookmarking an
 * archived one (its screen's Follow item).
 * In a linear (archived) discussion, Block ignores the author (sent with the community sync, undone
 * from settings' blocked members) and Report opens the report form; a member's own reply is edited
 * from its Edit item, also from the discussion's search results, where Delete deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    /**
     * Gives each test a fresh folder that the backend is started in, so no stored users, messages,
     * reactions or reports carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The running backend for the current test; tests seed its store directly and read it back to
     * check what the app sent.
     */
    private BackendServer backend;
    /**
     * Controllers of every screen a test opened, newest first because open inserts at index 0;
     * teardown walks them in that order, and a test that reads screens.get(0) right after
     * openDiscussion gets the discussion's own controller.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Each test starts signed in: the account is created through the user API first, then the
     * login screen signs it in through its real fields and button, so the app holds a session
     * before any discussion opens.
     */
    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The registration body carries a display name and a consent entry listing both consent
        // types; the email and password are the same pair typed into the login screen below.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM"))
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        // A null intent opens the login screen as if launched plainly.
        Activity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login screen finishes itself once sign-in succeeds, so polling isFinishing is how
        // the test knows the session is ready.
        PostTopicTest.await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        // Newest screens are destroyed first, each taken through pause and stop before destroy,
        // and only then is the backend stopped so no screen is left talking to it.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    /**
     * Builds the screen with the given intent, records its controller at the front of screens and
     * runs setup, which takes it through create, start and resume, before returning the live
     * activity.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(0, screen);
        return screen.setup().get();
    }

    /**
     * Blocking from the more menu in the default discussion asks for confirmation, reports the
     * author's message, hides her messages and queues an ignore that is sent with the next
     * community sync together with an earlier follow.
     */
    @Test
    public void blockingAMemberReportsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // She has followed another discussion; its sync (bookmarks only) is still pending.
        Activity followed = openDiscussion("5007", "RiverWalk");
        // The Follow item stays disabled until the follow state has loaded, so clicking it earlier
        // would do nothing.
        PostTopicTest.await(() -> shadowOf(followed).getOptionsMenu().findItem(R.id.menu_follow).isEnabled());
        assertTrue(shadowOf(followed).clickMenuItem(R.id.menu_follow));
        // Waiting until a community sync is pending for the signed-in account shows the follow was
        // queued locally and not yet sent, which is why the later single sync must carry both the
        // bookmark and the ignore.
        PostTopicTest.await(() -> android.content.ContentResolver.isSyncPending(
                android.accounts.AccountManager.get(app).getAccounts()[0], "com.zennezo.provider.community"));
        Activity discussion = openDiscussion();
        // The more button (action_view) shows a popup menu; idling the main looper lets the popup
        // window be attached before it is searched.
        messageRow(discussion, "SunnyMorning").findViewById(R.id.action_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // WindowManagerGlobal's root views are read by reflection; the last one added is taken as
        // the popup just shown.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View block = withText(windows.get(windows.size() - 1), app.getString(R.string.menu_block_user));
        assertNotNull(block);
        // The text found is inside the menu item's row; climbing until the parent is the
        // AbsListView yields the row itself, which performItemClick needs together with its
        // position.
        while (!(block.getParent() instanceof AbsListView)) {
            block = (View) block.getParent();
        }
        AbsListView menu = (AbsListView) block.getParent();
        menu.performItemClick(block, menu.getPositionForView(block), 0);
        // Block does not act at once here: it opens a confirmation dialog, and its confirm button
        // is what sends the report.
        PostTopicTest.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), app.getString(R.string.report_confirm_button)).performClick();

        // The success message is the formatted string with the author's display name, so the
        // snackbar text is compared with exactly that.
        String reported = app.getString(R.string.report_user_success_format, "SunnyMorning");
        PostTopicTest.await(() -> withText(discussion.getWindow().getDecorView(), reported) != null);
        // Her messages are hidden at once.
        PostTopicTest.await(() -> withText(discussion.getWindow().getDecorView(), "Hi everyone, due in the spring with our first.") == null);
        // Exactly one report is stored, against the blocked author's message and not the topic's
        // opening post.
        JSONArray reports = backend.store.list("community_reports");
        assertEquals(1, reports.length());
        assertEquals("5002", reports.getJSONObject(0).getString("MessageId"));
        host.Host.sync(discussion, "com.zennezo.provider.community", System.out); // both requests: the member is ignored
        // The ignore and the bookmark each reach the backend once, both through the single sync
        // above.
        assertEquals(1, backend.store.list("community_ignored").length());
        assertEquals(1, backend.store.list("community_bookmarks").length());
    }

    /**
     * Choosing Reply from a message's more menu sets up the compose bar to answer that message,
     * and the sent reply is stored with that message as its parent.
     */
    @Test
    public void replyFromTheMoreMenuRepliesToThatMessage() throws Exception {
        Activity discussion = openDiscussion();
        chooseFromMenu(messageRow(discussion, "SunnyMorning").findViewById(R.id.action_view), R.string.reply);
        ComposeMessageLayout compose = discussion.findViewById(R.id.compose_layout);
        // The compose bar's reply label names the author being answered.
        assertEquals("Replying to SunnyMorning", compose.replyText.getText().toString());
        compose.messageInput.setText("Same here!");
        compose.sendButton.performClick();
        // The backend stores the sent text wrapped in a paragraph tag, so the lookup uses the
        // wrapped form.
        PostTopicTest.await(() -> backend.store.find("community_messages", "MessageText", "<p>Same here!</p>") != null);
        assertEquals("5002", backend.store.find("community_messages", "MessageText", "<p>Same here!</p>").getString("ParentId"));
    }

    /**
     * Tapping a message's react button and picking from the popup sends that reaction for the
     * message, and the discussion opened again shows it.
     */
    @Test
    public void reactingToAMessageIsSent() throws Exception {
        Activity discussion = openDiscussion();
        TextView react = messageRow(discussion, "SunnyMorning").findViewById(R.id.right_button);
        // Before any reaction, the react button shows the profile_edit_badge string.
        assertEquals(discussion.getString(R.string.profile_edit_badge), react.getText().toString());
        react.performClick();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The popup's root holds one container whose first child is the picker's list; the test
        // relies on that layout of the popup window.
        ViewGroup popup = (ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        ViewGroup reactions = (ViewGroup) popup.getChildAt(0); // the picker's list
        reactions.getChildAt(1).findViewById(android.R.id.button1).performClick(); // the second: Love

        // The reaction is sent in the background, so the test polls the store until a record
        // appears.
        PostTopicTest.await(() -> backend.store.list("community_reactions").length() > 0);
        JSONObject reaction = backend.store.list("community_reactions").getJSONObject(0);
        // The reaction record names the message it was given to and the reaction chosen.
        assertEquals("5002", reaction.getString("ContentId"));
        assertEquals("Love", reaction.getString("ReactionId"));
        // Opened again, the discussion shows the reaction that the service keeps. (In the open list
        // the answer to the reactions it asked for when its page came in can arrive after the
        // reaction was sent and put back the state from before it, so it is not waited for here.)
        awaitReaction(openDiscussion(), "SunnyMorning", R.string.reaction_love);
    }

    /**
     * A reaction the signed-in member already holds on the opening post, seeded straight into the
     * store, appears on that post's react button when the discussion opens.
     */
    @Test
    public void theOpeningPostShowsItsReactionWhenOpenedAgain() throws Exception {
        // The signed-in member's id is read from the only user record the backend has, the one
        // created in signIn.
        String me = String.valueOf(backend.store.list("users").getJSONObject(0).getLong("WteId"));
        // The record key joins content id and user id with a slash, which keeps one reaction per
        // member per message.
        backend.store.put("community_reactions", "Key", new JSONObject().put("Key", "5001/" + me).put("ContentId", "5001")
                .put("UserId", me).put("ReactionId", "Like").put("CreateDate", System.currentTimeMillis()));
        awaitReaction(openDiscussion(), "CommunityTeam", R.string.reaction_like);
    }

    /**
     * Waits until the author's row shows the reaction on its react button, scrolling up to it as
     * she would: rows built again a second or more later carry a new timestamp, so they are all
     * replaced (see messageRow), and the list keeps the first row that stayed, below them, in view.
     */
    private static void awaitReaction(Activity discussion, String author, int reaction) throws Exception {
        // Each poll scrolls the list back to the top before searching, because the row sought may
        // have been replaced by a rebuilt one lying above the row the list keeps in view.
        androidx.recyclerview.widget.RecyclerView list = discussion.findViewById(android.R.id.list);
        PostTopicTest.await(() -> {
            list.scrollToPosition(0);
            View row = messageRow(discussion, author);
            return row != null && discussion.getString(reaction).equals(
                    ((TextView) row.findViewById(R.id.right_button)).getText().toString());
        });
    }

    /**
     * A message with one reaction from another member shows a count of 1, and tapping the count
     * opens a list naming who reacted.
     */
    @Test
    public void theReactionCountShowsWhoReacted() throws Exception {
        // The seeded reaction comes from a user id other than the signed-in member's.
        backend.store.put("community_reactions", "Key", new JSONObject().put("Key", "5002/900003").put("ContentId", "5002")
                .put("UserId", "900003").put("ReactionId", "Like").put("CreateDate", System.currentTimeMillis()));
        Activity discussion = openDiscussion();
        TextView count = messageRow(discussion, "SunnyMorning").findViewById(R.id.left_button);
        assertEquals("1", count.getText().toString());
        count.performClick();
        // A one-slot array lets the polling lambda hand back the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(discussion).getNextStartedActivity()) != null);
        // The started intent is opened by hand as a community screen, where the reacting member's
        // name must appear.
        Activity reactions = open(CommunityActivity.class, started[0]);
        PostTopicTest.await(() -> withText(reactions.getWindow().getDecorView(), "RiverWalk") != null);
    }

    /**
     * An archived topic opens in the linear fragment, and following it from the options menu
     * changes the item to Unfollow and sends a bookmark for that topic with the next sync.
     */
    @Test
    public void followingAnArchivedDiscussionBookmarksIt() throws Exception {
        Activity discussion = openDiscussion("5007", "RiverWalk");
        // The discussion's fragment is registered under the activity's class name; the archived
        // topic must get the linear variant.
        assertTrue(((androidx.fragment.app.FragmentActivity) discussion).getSupportFragmentManager()
                .findFragmentByTag(CommunityActivity.class.getName())
                instanceof com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment);
        PostTopicTest.await(() -> shadowOf(discussion).getOptionsMenu().findItem(R.id.menu_follow).isEnabled());
        assertTrue(shadowOf(discussion).clickMenuItem(R.id.menu_follow));
        // The follow state's loader reloads at most every half second of the device's clock.
        PostTopicTest.await(() -> {
            // Each poll moves the main looper's clock on by half a second so the throttled loader
            // can run again, then checks the menu title.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return discussion.getString(R.string.menu_unfollow_topic).contentEquals(
                    shadowOf(discussion).getOptionsMenu().findItem(R.id.menu_follow).getTitle());
        });
        // Sync runs at once here, so the bookmark is expected in the store right after it returns.
        host.Host.sync(discussion, "com.zennezo.provider.community", System.out);
        assertEquals(1, backend.store.list("community_bookmarks").length());
        assertEquals("5007", backend.store.list("community_bookmarks").getJSONObject(0).getString("TopicId"));
    }

    /**
     * In the linear discussion Block needs no confirmation: the next sync stores an ignore, and
     * unblocking from settings' blocked members list removes it again at the following sync.
     */
    @Test
    public void blockingInALinearDiscussionIgnoresTheMemberUntilUnblockedInSettings() throws Exception {
        Activity discussion = openDiscussion("5007", "RiverWalk");
        // Choosing Block here goes straight to ignoring; no dialog is confirmed before the sync.
        chooseFromMenu(messageRow(discussion, "RiverWalk").findViewById(R.id.action_view), R.string.menu_block_user);
        host.Host.sync(discussion, "com.zennezo.provider.community", System.out);
        JSONArray ignored = backend.store.list("community_ignored");
        assertEquals(1, ignored.length());
        // The ignore record names the blocked author's user id.
        assertEquals("900003", ignored.getJSONObject(0).getString("IgnoredId"));

        // Settings' blocked members list unblocks them.
        Activity settings = open(SettingsPersonalizeExperienceActivity.class, null);
        // The blocked-members entry may appear only after the settings screen has loaded, so it is
        // polled for.
        PostTopicTest.await(() -> settings.findViewById(R.id.blocked_users) != null);
        settings.findViewById(R.id.blocked_users).performClick();
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        Activity blocked = open(SettingsBlockedUsersActivity.class, started[0]);
        PostTopicTest.await(() -> withText(blocked.getWindow().getDecorView(), "RiverWalk") != null);
        // messageRow works on any RecyclerView, so it finds the blocked member's row in the
        // settings list and its unblock button.
        messageRow(blocked, "RiverWalk").findViewById(R.id.unblock_user).performClick();
        // The unblock confirmation must be both created and showing before its button is searched.
        PostTopicTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                blocked.getString(R.string.settings_blocked_dialog_unblock_user_btn)).performClick();
        // The list reloads at most every half second of the device's clock.
        PostTopicTest.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return withText(blocked.getWindow().getDecorView(), "RiverWalk") == null;
        });
        // Syncing after the unblock removes the ignore record, leaving none in the store.
        host.Host.sync(blocked, "com.zennezo.provider.community", System.out);
        assertEquals(0, backend.store.list("community_ignored").length());
    }

    /**
     * An ignore stored only on the backend reaches the device with a sync, after which the
     * settings list of blocked members names that member.
     */
    @Test
    public void aMemberBlockedElsewhereIsListedInSettingsAfterTheSync() throws Exception {
        String me = String.valueOf(backend.store.list("users").getJSONObject(0).getLong("WteId"));
        // The ignore's key joins the member's id and the ignored id with a slash, matching the
        // fields stored with it.
        backend.store.put("community_ignored", "Key", new JSONObject().put("Key", me + "/900003")
                .put("UserId", me).put("IgnoredId", "900003"));
        // The sync runs with the application context, since no discussion screen is open in this
        // test.
        host.Host.sync(RuntimeEnvironment.getApplication(), "com.zennezo.provider.community", System.out);
        Activity settings = open(SettingsPersonalizeExperienceActivity.class, null);
        PostTopicTest.await(() -> settings.findViewById(R.id.blocked_users) != null);
        settings.findViewById(R.id.blocked_users).performClick();
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        Activity blocked = open(SettingsBlockedUsersActivity.class, started[0]);
        PostTopicTest.await(() -> withText(blocked.getWindow().getDecorView(), "RiverWalk") != null);
    }

    /**
     * Report from a reply's more menu opens the report form for a result; sending it with a reason
     * and text stores one report against that reply.
     */
    @Test
    public void reportingAReplySendsTheReportForm() throws Exception {
        Activity discussion = openDiscussion("5007", "RiverWalk");
        chooseFromMenu(messageRow(discussion, "RiverWalk").findViewById(R.id.action_view), R.string.community_menu_report);
        CommunityReportViolationActivity form = open(CommunityReportViolationActivity.class, startedForResult(discussion));
        // Choosing position 0 picks the first violation reason, whose label starts the stored
        // report content.
        form.violationSpinner.setSelection(0);
        form.messageField.setText("This is an advert.");
        // The send action is invoked through the form's own menu handler with a RoboMenuItem,
        // without going through a real menu.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        PostTopicTest.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONArray reports = backend.store.list("community_reports");
        assertEquals(1, reports.length());
        assertEquals("5008", reports.getJSONObject(0).getString("MessageId"));
        // The stored content joins the chosen reason's label and the typed text with a colon and a
        // space.
        assertEquals("Spam or advertising: This is an advert.", reports.getJSONObject(0).getString("Content"));
    }

    /**
     * A reply sent from the compose bar of an open discussion appears in that discussion's list
     * without reopening it.
     */
    @Test
    public void aSentReplyShowsInTheOpenDiscussion() throws Exception {
        Activity discussion = openDiscussion("5006", "Newborn Sleep");
        ComposeMessageLayout compose = discussion.findViewById(R.id.compose_layout);
        compose.messageInput.setText("Due in June!");
        compose.sendButton.performClick();
        PostTopicTest.await(() -> messageRow(discussion, "Due in June!") != null);
    }

    /**
     * A member's own reply can be deleted from its more menu after a confirmation, after which its
     * row leaves the list and no stored message contains its text.
     */
    @Test
    public void deletingOwnReplyRemovesItFromTheDiscussion() throws Exception {
        Activity discussion = openDiscussion("5006", "Newborn Sleep");
        ComposeMessageLayout compose = discussion.findViewById(R.id.compose_layout);
        compose.messageInput.setText("Due in July!");
        compose.sendButton.performClick();
        PostTopicTest.await(() -> messageRow(discussion, "Due in July!") != null);
        chooseFromMenu(messageRow(discussion, "Due in July!").findViewById(R.id.action_view), R.string.community_menu_delete);
        // Delete opens a confirmation dialog synchronously, as chooseFromMenu idled the looper
        // after the tap.
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull("the confirmation asks about the delete", withText(confirm, "Delete post?"));
        withText(confirm, discussion.getString(R.string.dialog_delete)).performClick();
        PostTopicTest.await(() -> messageRow(discussion, "Due in July!") == null);
        // Counts occurrences by splitting the store's JSON text: with limit -1 trailing empty
        // parts are kept, so for example "a X b X" split on X gives 3 parts, meaning 2
        // occurrences; 1 part means none.
        assertEquals(0, backend.store.list("community_messages").toString().split("Due in July!", -1).length - 1);
    }

    /**
     * A member edits her own reply from its more menu: the edit form opens with the reply's text,
     * and publishing stores the new text and updates the open discussion.
     */
    @Test
    public void editingOwnReplySavesTheNewText() throws Exception {
        Activity discussion = openDiscussion("5006", "Newborn Sleep");
        ComposeMessageLayout compose = discussion.findViewById(R.id.compose_layout);
        compose.messageInput.setText("Due in May!");
        compose.sendButton.performClick();
        // The compose input clears once the send goes through, which is the sign used here before
        // opening the discussion again.
        PostTopicTest.await(() -> compose.messageInput.length() == 0);
        // Opened again, the discussion lists the reply.
        Activity again = openDiscussion("5006", "Due in May!");
        chooseFromMenu(messageRow(again, "Due in May!").findViewById(R.id.action_view), R.string.community_menu_edit);
        Intent edit = startedForResult(again);
        CommunityEditEntryActivity form = open(CommunityEditEntryActivity.class, edit);
        assertEquals("Due in May!", form.bodyEdit.getText().toString());
        form.bodyEdit.setText("Due in early May!");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish));
        PostTopicTest.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is handed back to the discussion by hand, under the intent it was
        // started with, as returning from the form would do.
        shadowOf(again).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        PostTopicTest.await(() -> messageRow(again, "Due in early May!") != null); // the open discussion shows it
        JSONArray messages = backend.store.list("community_messages");
        String text = null;
        // The loop keeps the last stored message whose parent is the topic, which in this test is
        // the one reply sent.
        for (int i = 0; i < messages.length(); i++) {
            if ("5006".equals(messages.getJSONObject(i).getString("ParentId"))) {
                text = messages.getJSONObject(i).getString("MessageText");
            }
        }
        assertEquals("<p>Due in early May!</p>", text);
    }

    /**
     * A member's own message found by searching an archived discussion can be edited from the
     * result row's menu: the results screen finishes with a result and the discussion then opens
     * the edit form filled with the message text.
     */
    @Test
    public void editingOwnMessageFoundBySearchOpensItsForm() throws Exception {
        Activity discussion = openDiscussion("5007", "RiverWalk");
        // Taken right after openDiscussion, the newest controller is the discussion's, and it is
        // used below to pause and resume that screen.
        ActivityController<?> discussionScreen = screens.get(0);
        Intent search = searchOwnReply(discussion);
        Activity results = open(SearchActivity.class, search);
        PostTopicTest.await(() -> messageRow(results, "A calm home birth.") != null);

        // Its own row's more menu edits it: the discussion opens the edit form with its text.
        chooseFromMenu(messageRow(results, "A calm home birth.").findViewById(R.id.left_button), R.string.community_menu_edit);
        // Choosing Edit finishes the results screen at once, so editing is left to the discussion.
        assertTrue(results.isFinishing());
        // The results screen's code and data go back to the discussion under the search intent it
        // was started with.
        shadowOf(discussion).receiveResult(search, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        // After the result, the discussion is paused and resumed, as it would be when it comes
        // back into view.
        discussionScreen.pause().resume();
        CommunityEditEntryActivity form = open(CommunityEditEntryActivity.class, startedForResult(discussion));
        assertEquals("A calm home birth.", form.bodyEdit.getText().toString());
    }

    /**
     * Deleting a member's own message from search results, once confirmed, finishes the results
     * screen, and the discussion then deletes the message from the backend.
     */
    @Test
    public void deletingOwnMessageFoundBySearchRemovesIt() throws Exception {
        Activity discussion = openDiscussion("5007", "RiverWalk");
        ActivityController<?> discussionScreen = screens.get(0);
        Intent search = searchOwnReply(discussion);
        Activity results = open(SearchActivity.class, search);
        PostTopicTest.await(() -> messageRow(results, "A calm home birth.") != null);

        // Delete, confirmed: the discussion deletes it through the stand-in.
        chooseFromMenu(messageRow(results, "A calm home birth.").findViewById(R.id.left_button), R.string.community_menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), results.getString(R.string.dialog_delete)).performClick();
        PostTopicTest.await(results::isFinishing);
        // The delete request travels back to the discussion in the results screen's result, so it
        // must be delivered before the message can go.
        shadowOf(discussion).receiveResult(search, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        discussionScreen.pause().resume();
        // Deletion is checked by the message id that searchOwnReply stored.
        PostTopicTest.await(() -> backend.store.find("community_messages", "Id", "6001") == null);
    }

    /**
     * Stores the member's reply in the archived discussion (written before it closed), searches the
     * discussion for it and gives the intent of the results screen that the discussion starts.
     */
    private Intent searchOwnReply(Activity discussion) throws Exception {
        // The message is written straight into the store as a reply to the archived topic, with
        // the signed-in member as author so it counts as her own.
        backend.store.put("community_messages", "Id", new JSONObject().put("Id", "6001").put("TopicId", "5007")
                .put("ParentId", "5007").put("RootId", "6001").put("MessageText", "<p>A calm home birth.</p>")
                .put("AuthorId", String.valueOf(backend.store.list("users").getJSONObject(0).getLong("WteId")))
                .put("PublishedDate", "2026-06-03T09:00:00+0000").put("UpdatedDate", "2026-06-03T09:00:00+0000")
                .put("IsHidden", false).put("PreviewUrls", new JSONArray()));
        // Search in topic starts the prompt for a result; the prompt is opened by hand from that
        // request.
        shadowOf(discussion).clickMenuItem(R.id.menu_search_in_topic);
        ShadowActivity.IntentForResult ask = shadowOf(discussion).getNextStartedActivityForResult();
        SearchPromptActivity prompt = open(SearchPromptActivity.class, ask.intent);
        // Passing true submits the query, which makes the prompt finish with a result.
        prompt.searchView.setQuery("calm", true);
        PostTopicTest.await(prompt::isFinishing);
        // The prompt's result goes back to the discussion, which then starts the results screen
        // for a result; that intent is what is returned.
        shadowOf(discussion).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        return startedForResult(discussion);
    }

    /** Taps a row's menu button and the item of the menu it shows. */
    private static void chooseFromMenu(View button, int title) {
        // The tap adds the popup asynchronously, so the looper is idled before the window list is
        // read and again after the item click so its effects run.
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View item = withText(windows.get(windows.size() - 1), button.getContext().getString(title));
        assertNotNull(item);
        // Climbs from the item's text to the list row, since performItemClick takes the row view
        // and its list position.
        while (!(item.getParent() instanceof AbsListView)) {
            item = (View) item.getParent();
        }
        AbsListView menu = (AbsListView) item.getParent();
        menu.performItemClick(item, menu.getPositionForView(item), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent of the screen that the discussion started for a result. */
    private static Intent startedForResult(Activity discussion) throws Exception {
        // A one-slot array lets the polling lambda hand back the request it took from the shadow.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        PostTopicTest.await(() -> (asked[0] = shadowOf(discussion).getNextStartedActivityForResult()) != null);
        return asked[0].intent;
    }

    private Activity openDiscussion() throws Exception {
        // The default discussion is topic 5001, ready once its expected author's name shows.
        return openDiscussion("5001", "SunnyMorning");
    }

    /** The discussion of a topic, opened from its link, once a view with author's text shows. */
    private Activity openDiscussion(String topic, String author) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The link's forum path depends on the topic: 5006 gets its own forum path and every other
        // topic the same one; the intent is aimed at the deep-link screen explicitly.
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/" + (topic.equals("5006") ? "newborn-sleep" : "first-time-parents")
                        + "/topic/" + topic))
                .setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        // The deep-link screen starts the discussion itself, so its started intent is opened as
        // the discussion.
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity discussion = open(CommunityActivity.class, started[0]);
        PostTopicTest.await(() -> withText(discussion.getWindow().getDecorView(), author) != null);
        // She reads before she acts: the page that the list's first layout asked for has come in (a
        // reload asked for while one runs is dropped, EndlessScrollHelper.loadPage).
        com.zennezo.ui.fragment.SnackbarListFragment<?, ?> list = (com.zennezo.ui.fragment.SnackbarListFragment<?, ?>)
                ((androidx.fragment.app.FragmentActivity) discussion).getSupportFragmentManager()
                        .findFragmentByTag(CommunityActivity.class.getName());
        // Returns only after the list's first page has finished loading, so a later action does
        // not ask for a reload that would be dropped while one runs.
        PostTopicTest.await(() -> !list.paginator.loadingState.isLoading());
        return discussion;
    }

    /**
     * The list row that shows text (the message that author wrote) and that the list binds now, or
     * null while none is shown (the first such row while the list has none bound). A changed
     * message's row is rebuilt (DiffCallback matches rows by equality): the row it replaces stays
     * shown while it animates out, holding its old content.
     */
    private static View messageRow(Activity discussion, String author) {
        // Collects every shown view with the text, then keeps the first that sits in a row the
        // list currently binds.
        List<View> hits = new ArrayList<>();
        withText(discussion.getWindow().getDecorView(), author, hits);
        View first = null;
        for (View row : hits) {
            // Climbs to the direct child of a RecyclerView; a match not inside any RecyclerView
            // ends as null.
            while (row != null && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            // A row that is animating out after being replaced has no adapter position, so only a
            // row with a position is returned at once.
            if (row != null && ((androidx.recyclerview.widget.RecyclerView) row.getParent()).getChildViewHolder(row)
                    .getAbsoluteAdapterPosition() != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                return row;
            }
            // Keeps the first candidate, which may be an unbound row, as the fallback when no
            // bound row matches.
            first = first == null ? row : first;
        }
        return first;
    }

    /** Adds the shown views whose text is text exactly to hits. */
    private static void withText(View v, String text, List<View> hits) {
        // A view that is not shown is skipped together with all of its children.
        if (!v.isShown()) {
            return;
        }
        // contentEquals compares the text as a CharSequence, so styled text counts when its
        // characters match exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withText(((ViewGroup) v).getChildAt(i), text, hits);
            }
        }
    }

    /** The shown view whose text is text exactly, or null. */
    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = withText(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
