package host;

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
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        new Host().run(System.getProperty("host.activity"), System.getProperty("host.uri"), Host.steps());
    }
}
