package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaylistItemTest {

    private static PlaylistItem sample() {
        MediaItemBuilder b = new MediaItemBuilder();
        b.id = "v1";
        b.guid = "guid-1";
        b.title = "Week 12";
        b.description = "What happens this week";
        b.imageUrl = "https://example.test/poster.png";
        b.mediaUrl = "https://example.test/video.mp4";
        b.httpHeaders = Collections.singletonMap("X-Test", "1");
        b.position = 12.5;
        return new PlaylistItem(b);
    }

    @Test
    public void parcelRoundTripKeepsFields() {
        PlaylistItem item = sample();
        Parcel p = Parcel.obtain();
        item.writeToParcel(p, 0);
        p.setDataPosition(0);
        PlaylistItem back = PlaylistItem.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("v1", back.id);
        assertEquals("guid-1", back.guid);
        assertEquals("Week 12", back.title);
        assertEquals("https://example.test/video.mp4", back.mediaUrl);
        assertEquals("https://example.test/poster.png", back.imageUrl);
        assertEquals("1", back.httpHeaders.get("X-Test"));
        assertEquals(12.5, back.position, 0.0);
        assertNull(back.adSchedule);
    }

    @Test
    public void builderCopyChangesOnlyWhatIsSet() {
        PlaylistItem item = sample();
        MediaItemBuilder b = new MediaItemBuilder(item);
        b.position = 0.0;
        b.adSchedule = new ArrayList();
        PlaylistItem reset = b.build();
        assertEquals(0.0, reset.position, 0.0);
        assertEquals(item.title, reset.title);
        assertEquals(item.mediaUrl, reset.mediaUrl);
        assertTrue(reset.adSchedule.isEmpty());
        assertTrue(reset.getCaptionTracks().isEmpty());
    }
}
