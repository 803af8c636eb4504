/*
 * Immutable holder of a count, a video entry and an enabled flag, each set once in the
 * constructor.
 */
package app.article.adapter;

import app.ads2.VideoEntry;

public final class RoundupEntry {
    public final int count;
    public final VideoEntry detail;
    public final boolean enabled;

    public RoundupEntry(int count, VideoEntry detail, boolean enabled) {
        this.count = count;
        this.detail = detail;
        this.enabled = enabled;
    }
}
