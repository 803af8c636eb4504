package host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's entry for the app (build/start.sh): the manifest's Application, then the
 * launcher or -Dhost.activity / -Dhost.uri, then the steps of -Dhost.steps (or standard input).
 * Not a test: surefire leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi", shadows = ShadowBackPressed.class)
public class StartApp {

    /**
     * The backend stand-in runs before the app's process starts, as a phone's servers do: the app's
     * first requests (Remote Config's fetch from the Application) reach it. Host.run finds it running.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.BackendServer.start(new java.io.File(System.getProperty("backend.data", "target/backend-data")));
    }

    @Test
    public void run() throws Exception {
        new Host().run(System.getProperty("host.activity"), System.getProperty("host.uri"), Host.steps());
    }
}
