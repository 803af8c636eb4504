/*
 * Writes a UserNotificationAlarm, with its creation time, mode and priority set, into a Parcel and
 * reads it back through CREATOR. The test checks that the mode survives and that the copy equals
 * the original.
 */
package app.notification;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserNotificationAlarmParcelTest {
    @Test
    public void aParcelledAlarmKeepsItsMode() {
        UserNotificationAlarm alarm = new UserNotificationAlarm(1_000_000L, 2);
        alarm.setCreatedAt(500L);
        alarm.setMode(1);
        alarm.setPriority(3);
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserNotificationAlarm restored = UserNotificationAlarm.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, restored.getMode());
        // Equality goes through UserNotificationAlarm's equals, so it covers whatever fields that
        // method compares.
        assertEquals(alarm, restored);
    }
}
