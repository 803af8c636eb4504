package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command's back press (StartApp, StartOld): a press that no part of the screen takes ends the
 * screen as the system does, by its finishAfterTransition and so through the screen's own finish().
 * Robolectric's Activity.onBackPressed finishes it without calling the screen's finish, so what a screen
 * does as it closes (SettingsActivity opens the healing home) never ran from a walk.
 */
@Implements(Activity.class)
public class ShadowBackPressed extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finishAfterTransition();
    }
}
