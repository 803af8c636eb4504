/*
 * Writes a PageWithPayload into an Android Parcel under Robolectric and reads it back through
 * CREATOR. The test checks that the page number and the TopicMap payload, with its single FeedPage
 * under "thread-1", survive the trip.
 */
package app.feed.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageWithPayloadTest {

    @Test
    public void payloadSurvivesParcel() {
        PageWithPayload page = new PageWithPayload(Message2.class);
        page.pageNumber = 2;
        page.payload = new TopicMap();
        page.payload.entries.put("thread-1", new FeedPage(Message2.class));

        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        // Reading starts where writing ended unless the position is reset to 0 first.
        parcel.setDataPosition(0);
        PageWithPayload restored = PageWithPayload.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, restored.pageNumber);
        assertNotNull(restored.payload);
        assertEquals(1, restored.payload.entries.size());
        assertNotNull(restored.payload.entries.get("thread-1"));
    }
}
