package host.old;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's entry for the older program (build/start.sh --old): its own Application
 * (robolectric.properties beside this package), MainMenu or -Dhost.activity, then the steps.
 * Not a test: surefire leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi", shadows = host.ShadowBackPressed.class)
public class StartOld {

    @Test
    public void run() throws Exception {
        String activity = System.getProperty("host.activity");
        new Host().run(activity == null || activity.isEmpty() ? "com.qualalia.activities.MainMenu" : activity,
                System.getProperty("host.uri"), Host.steps());
    }
}
