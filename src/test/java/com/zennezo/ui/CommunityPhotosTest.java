/*
 * Signs a user in and opens a discussion link through DeepCommunityActivity, then builds the
 * CommunityActivity it starts. It finds the strip of photos in a message and taps the first photo.
 * It then checks that CommunityPhotosActivity shows a loaded bitmap in its pager. photoStrip and
 * findImage walk the view tree depth first to find the strip and the first image.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The photo viewer: a photo in a discussion's message opens full screen, loaded from the images host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp-xhdpi") // the host's screen (StartApp): the message with the photo is in view
public class CommunityPhotosTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(tmp.getRoot());
        host.Host.connect(RuntimeEnvironment.getApplication());
        // The user is created with a display name and both consents before the login screen signs
        // her in.
        PostTopicTest.post("/userapi/user", new JSONObject().put("Email", "ann@example.com").put("Password", "secret123")
                .put("UserProfile", new JSONObject().put("DisplayName", "AnnM"))
                .put("Consents", new JSONArray().put(new JSONObject().put("ConsentTypes",
                        new JSONArray().put("terms_of_use").put("privacy_policy")))));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        PostTopicTest.await(login::isFinishing);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aMessagesPhotoOpensInTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The link names a topic inside the group; the deep-link screen answers by starting
        // another screen.
        Activity deep = Robolectric.buildActivity(DeepCommunityActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5007")).setClass(app, DeepCommunityActivity.class)).setup().get();
        Intent[] started = new Intent[1];
        // This start is read from the deep-link activity's own shadow, polled by waitFor.
        assertTrue(host.Host.waitFor(() -> (started[0] = shadowOf(deep).getNextStartedActivity()) != null));
        Activity discussion = Robolectric.buildActivity(CommunityActivity.class, started[0]).setup().get();
        View screen = discussion.getWindow().getDecorView();
        RecyclerView[] photos = new RecyclerView[1];
        // Polls until photoStrip finds a strip with at least one bound photo.
        assertTrue("the message's photo is not shown", host.Host.waitFor(
                () -> (photos[0] = photoStrip(screen)) != null));

        photos[0].getChildAt(0).findViewById(android.R.id.icon).performClick();
        // The start is read right after the click with no wait, so the test expects the click to
        // record it at once.
        Intent viewer = shadowOf(discussion).getNextStartedActivity();
        assertEquals(CommunityPhotosActivity.class.getName(), viewer.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(CommunityPhotosActivity.class, viewer).setup().get();
        ImageView[] page = new ImageView[1];
        // The first ImageView in the pager counts only once it holds a BitmapDrawable.
        assertTrue("the photo did not load", host.Host.waitFor(() -> (page[0] = findImage(photo.findViewById(R.id.pager))) != null
                && page[0].getDrawable() instanceof BitmapDrawable));
    }

    /** The strip of a message's photos: a list that SuggestionAdapter fills, with a photo. */
    private static RecyclerView photoStrip(View v) {
        // Matches a RecyclerView filled by a SuggestionAdapter that has at least one child. An
        // empty strip is passed over, so polling goes on until a photo is bound.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof app.adapter2.SuggestionAdapter
                && ((RecyclerView) v).getChildCount() > 0) {
            return (RecyclerView) v;
        }
        // The loop condition checks for ViewGroup, so a plain view skips the loop and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = photoStrip(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first ImageView in depth-first order, the view itself before its children, or
     * null if there is none.
     */
    private static ImageView findImage(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
