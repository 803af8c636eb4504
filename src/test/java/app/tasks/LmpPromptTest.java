package app.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feeding.tooltip.LazyServiceFactory;

/** The local mode prompt, as the main screen's prompt list builds it (AppHelpers.createAccountProviders). */
@RunWith(RobolectricTestRunner.class)
public class LmpPromptTest {
    @Test
    public void onceDismissedItStaysHiddenWithoutAnAccount() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        LmpPrompt prompt = new LmpPrompt(prefs, new LazyServiceFactory(app, 7));
        // no account yet: the prompt shows
        assertTrue(prompt.shouldShow());
        // she dismisses it: it doesn't come back
        prompt.dismiss();
        assertFalse(prompt.shouldShow());
    }
}
