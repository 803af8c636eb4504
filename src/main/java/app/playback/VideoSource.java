/*
 * Describes one playable stream by URL, protocol, language and display text.
 */
package app.playback;

import app.ad.webbridge.HurlStack;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.ui.ParcelCreator;

import java.util.HashMap;

public final class VideoSource implements Parcelable {
    public StreamingProtocol format;
    public String language;
    public String title;
    public String subtitle;
    public String url;
    public HashMap extras;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes into the parcel as one JSON string, so CREATOR must read back that
        // single string.
        dest.writeString(HurlStack.videoSourceToJson(this).toString());
    }

    public static final Creator<VideoSource> CREATOR = new ParcelCreator(3);

    public VideoSource() {
    }

    /**
     * Titles and extras stay null with this constructor.
     */
    public VideoSource(String url, StreamingProtocol format, String language) {
        this.url = url;
        this.format = format;
        this.language = language;
    }
}
