/*
 * Exercises search at three levels of the community screens: inside a group, across all groups,
 * and inside one discussion. It also covers a query that matches nothing and a page error raised
 * while a list is hidden. Most tests open a community link through DeepCommunityActivity and build
 * the CommunityActivity it starts. They then open the search prompt from a menu item, hand its
 * result back with receiveResult, and look for texts in the SearchActivity that follows.
 * PostTopicTest.await does the waiting and findText searches the view tree.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalia.view.R;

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
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * Search in a group: the group page's search asks for a query and lists the group's matching discussions;
 * all groups' search lists the matching groups; a discussion's search lists its matching messages, the
 * opening post among them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInGroupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // The backend starts first, and then the application is connected to it.
        host.Host.connect(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    /**
     * Builds the activity, runs it through setup and returns the instance. The controller is
     * dropped, so screens opened this way are never destroyed by the tests.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aQueryListsTheGroupsMatchingDiscussions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A group link with no topic part, which DeepCommunityActivity resolves into a start of
        // CommunityActivity.
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents")).setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        // Read from the deep-link activity's own queue, not the application's.
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity group = open(CommunityActivity.class, started[0]);
        // The group's welcome text shows that the page has loaded before the menu is used.
        PostTopicTest.await(() -> findText(group.getWindow().getDecorView(), "Welcome to First-Time Parents") != null);

        shadowOf(group).clickMenuItem(R.id.community_search_item);
        // The recorded request. Its intent goes back with receiveResult so the group matches the
        // prompt's result to it.
        ShadowActivity.IntentForResult ask = shadowOf(group).getNextStartedActivityForResult();
        SearchPromptActivity prompt = open(SearchPromptActivity.class, ask.intent);
        // Passing true submits the query, and the prompt is awaited until it finishes with its
        // result.
        prompt.searchView.setQuery("hospital bag", true);
        PostTopicTest.await(prompt::isFinishing);
        shadowOf(group).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        Intent search = shadowOf(group).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        ActivityController<SearchActivity> searchScreen = Robolectric.buildActivity(SearchActivity.class, search).setup();
        View results = searchScreen.get().getWindow().getDecorView();
        PostTopicTest.await(() -> findText(results, "What did you pack in your hospital bag?") != null);
        // A width above zero shows that the row was laid out and not only created.
        assertTrue("the matching discussion's row is not shown", findText(results, "What did you pack in your hospital bag?").getWidth() > 0);
        // A discussion in the same group that lacks the words must stay out of the results.
        assertNull("a discussion that doesn't match is listed", findText(results, "Our birth stories"));

        // Back closes the results; the screen closes without opening the prompt again.
        searchScreen.get().onBackPressed();
        assertTrue(searchScreen.get().isFinishing());
        searchScreen.pause().stop().destroy();
        // After destroy the instance reports isDestroyed.
        assertTrue(searchScreen.get().isDestroyed());
    }

    @Test
    public void aPageErrorShownWhenTheGroupShowsIsDismissedWhenThePageLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents")).setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity group = open(CommunityActivity.class, started[0]);
        PostTopicTest.await(() -> findText(group.getWindow().getDecorView(), "Welcome to First-Time Parents") != null);
        // The group's list fragment, found by the tag that equals CommunityActivity's class name.
        com.zennezo.ui.fragment.SnackbarListFragment<?, ?> list = (com.zennezo.ui.fragment.SnackbarListFragment<?, ?>)
                ((androidx.fragment.app.FragmentActivity) group).getSupportFragmentManager()
                        .findFragmentByTag(CommunityActivity.class.getName());
        // Waits for the first page's load to end before the error is raised.
        PostTopicTest.await(() -> !list.paginator.loadingState.isLoading());
        // The page failed while the list was out of sight; its error shows when the list shows.
        list.setMenuVisibility(false);
        // Raised under the key 159, the same key the next line reads from snackbars.
        list.showErrorSnackbar(159, new com.zennezo.utils.Outcome<>(1, new java.io.IOException(), "No connection"));
        com.google.android.material.snackbar.BaseTransientBottomBar<?> bar = list.snackbars.get(159).bar;
        // Showing the fragment again must show or queue the bar that was held while it was hidden.
        list.setMenuVisibility(true);
        assertTrue(bar.isShownOrQueued());
        // Reloading the current page is expected to dismiss the bar for the failed load.
        list.paginator.loadCurrentPage();
        PostTopicTest.await(() -> !bar.isShownOrQueued());
    }

    @Test
    public void aQueryThatNoDiscussionMatchesSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents")).setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity group = open(CommunityActivity.class, started[0]);
        PostTopicTest.await(() -> findText(group.getWindow().getDecorView(), "Welcome to First-Time Parents") != null);
        shadowOf(group).clickMenuItem(R.id.community_search_item);
        ShadowActivity.IntentForResult ask = shadowOf(group).getNextStartedActivityForResult();
        SearchPromptActivity prompt = open(SearchPromptActivity.class, ask.intent);
        // A query chosen to match nothing in the group.
        prompt.searchView.setQuery("qzxwvk", true);
        PostTopicTest.await(prompt::isFinishing);
        shadowOf(group).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        // Built straight from the group's next start, and the empty state's text is awaited.
        View results = open(SearchActivity.class, shadowOf(group).getNextStartedActivity()).getWindow().getDecorView();
        PostTopicTest.await(() -> findText(results, "No discussions found") != null);
    }

    @Test
    public void aQueryFromAllGroupsListsTheMatchingGroups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle(); // as the discover page's "view all" opens all groups
        // prepareAllGroupsArgs fills the bundle that makes CommunityActivity list all groups
        // instead of a single group.
        CommunityActivity.prepareAllGroupsArgs(args, app);
        Activity groups = open(CommunityActivity.class, new Intent(app, CommunityActivity.class).putExtras(args));
        PostTopicTest.await(() -> findText(groups.getWindow().getDecorView(), "Healthy Pregnancy") != null);

        // The all-groups list uses action_search, not the group page's community_search_item.
        shadowOf(groups).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult ask = shadowOf(groups).getNextStartedActivityForResult();
        SearchPromptActivity prompt = open(SearchPromptActivity.class, ask.intent);
        prompt.searchView.setQuery("newborn", true);
        PostTopicTest.await(prompt::isFinishing);
        shadowOf(groups).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        Intent search = shadowOf(groups).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        View results = open(SearchActivity.class, search).getWindow().getDecorView();
        PostTopicTest.await(() -> findText(results, "Newborn Sleep") != null);
        // A group that was listed before the search must not appear in its results.
        assertNull("a group that doesn't match is listed", findText(results, "Healthy Pregnancy"));
    }

    @Test
    public void aQueryInADiscussionListsItsMatchingMessages() throws Exception {
        // The query matches a reply but not the opening post.
        View results = searchDiscussion("snowy");
        PostTopicTest.await(() -> findText(results, "on a snowy night") != null);
        assertNull("a message that doesn't match is listed", findText(results, "Share how your little one arrived"));
    }

    @Test
    public void aQueryMatchingTheOpeningPostListsIt() throws Exception {
        // This query matches the opening post but not the reply, so together with the test above
        // it shows that matching works per message.
        View results = searchDiscussion("arrived");
        PostTopicTest.await(() -> findText(results, "Share how your little one arrived") != null);
        assertNull("a message that doesn't match is listed", findText(results, "on a snowy night"));
    }

    /** The results screen of a search for query in the archived discussion "Our birth stories". */
    private static View searchDiscussion(String query) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A topic link, which DeepCommunityActivity also resolves into a start of
        // CommunityActivity.
        Activity deep = open(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5007")).setClass(app, DeepCommunityActivity.class));
        Intent[] started = new Intent[1];
        PostTopicTest.await(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null);
        Activity topic = open(CommunityActivity.class, started[0]);
        PostTopicTest.await(() -> findText(topic.getWindow().getDecorView(), "Share how your little one arrived") != null);

        // Searching within a topic uses its own menu item.
        shadowOf(topic).clickMenuItem(R.id.menu_search_in_topic);
        ShadowActivity.IntentForResult ask = shadowOf(topic).getNextStartedActivityForResult();
        SearchPromptActivity prompt = open(SearchPromptActivity.class, ask.intent);
        prompt.searchView.setQuery(query, true);
        PostTopicTest.await(prompt::isFinishing);
        shadowOf(topic).receiveResult(ask.intent, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        // Here SearchActivity is started for a result, unlike in the group search, so it is read
        // from the for-result queue.
        Intent search = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return open(SearchActivity.class, search).getWindow().getDecorView();
    }

    /**
     * Depth first, and the first match wins. Visibility is not checked, so the assertNull checks
     * fail on any matching text anywhere in the tree, hidden or not.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
