/*
 * Mutable holder that collects one video's fields while a response is parsed. The provider key and
 * secure flag are fixed at construction, while the other public fields are left for the parser to
 * fill. toString prints each field, rendering subtitle pairs with Arrays.toString.
 */
package videos;

import androidx.annotation.NonNull;

import java.util.Arrays;

import app.ads2.KeyValue;

public final class VideoBuilder {
    public final String providerKey;
    public final boolean secure;
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String videoUrl;
    public int week;
    public long duration;
    public KeyValue[] subtitleUrls;

    public VideoBuilder(String providerKey, boolean secure) {
        this.providerKey = providerKey;
        this.secure = secure;
    }

    @NonNull
    @Override
    public String toString() {
        return "VideoBuilder{" +
                "mId='" + id + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mImageUrl='" + imageUrl + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mWeek=" + week +
                ", mDuration=" + duration +
                ", mSubtitleUrls=" + Arrays.toString(subtitleUrls) +
                '}';
    }
}
