/*
 * Pairs a TextCue with a start time and an end time, all fixed at construction; the endTimeUs
 * argument is stored as endUs.
 */
package app.subtitle;

import app.bundle.TextCue;

public final class TimedText {
    public final TextCue content;
    public final long startUs;
    public final long endUs;

    public TimedText(TextCue content, long startUs, long endTimeUs) {
        this.content = content;
        this.startUs = startUs;
        this.endUs = endTimeUs;
    }
}
