package app.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The inactivity clock behind the app launch tracker, the feed scroll sessions and the consent
 * checks: a return after two minutes is a new launch, after an hour the session is over too.
 */
public class BaseTaskTest {

    static final class Clock extends BaseTask {
        int launches;
        int expiries;

        Clock(long timestamp) {
            super(timestamp);
        }

        @Override
        public void execute() {
            launches++;
        }

        @Override
        public void cleanup() {
            expiries++;
        }
    }

    @Test
    public void shortPauseKeepsTheSession() {
        Clock clock = new Clock(System.currentTimeMillis() - 60_000L);
        clock.check();
        assertEquals(0, clock.launches);
        assertEquals(0, clock.expiries);
    }

    @Test
    public void twoMinutesAwayIsANewLaunchOnly() {
        Clock clock = new Clock(System.currentTimeMillis() - BaseTask.INACTIVITY_PERIOD - 1_000L);
        clock.check();
        assertEquals(1, clock.launches);
        assertEquals(0, clock.expiries);
    }

    @Test
    public void anHourAwayEndsTheSessionAsWell() {
        Clock clock = new Clock(System.currentTimeMillis() - BaseTask.SESSION_PERIOD - 1_000L);
        clock.check();
        assertEquals(1, clock.launches);
        assertEquals(1, clock.expiries);
    }

    @Test
    public void checkingDoesNotRestartTheClock() {
        // Only the owner sets the timestamp, so a second check without it fires again.
        Clock clock = new Clock(0L);
        clock.check();
        clock.check();
        assertEquals(2, clock.launches);
        assertEquals(2, clock.expiries);
        clock.timestamp = System.currentTimeMillis();
        clock.check();
        assertEquals(2, clock.launches);
    }
}
