package host;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The end of each Robolectric test, as {@link NewProcess} is its start: Robolectric ends a test's application
 * with onTerminate, on the main thread, once the test and its @After methods have run; the screens the test
 * left open end first, through their destruction ({@link Host#endScreens()}), as a phone ends them, so that
 * nothing they started (a home's ticker thread) goes on into the next test. Set for every test in
 * robolectric.properties.
 */
@Implements(Application.class)
public class ShadowTestEnd extends ShadowApplication {

    @Implementation
    protected void onTerminate() throws Exception {
        Host.endScreens();
    }
}
