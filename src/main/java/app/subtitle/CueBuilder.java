/*
 * Collects the settings of one subtitle cue in public fields, and build() resolves them into a
 * MutableCue. An unset position and positionAnchor take defaults from the textAlignment code, and
 * codes 1 to 5 also map to a Layout.Alignment. The cue's size is capped so that a box anchored at
 * the position stays between 0 and 1.
 */
package app.subtitle;

import android.text.Layout;

import app.bundle.MutableCue;
import app.error.MappingUtils;

public final class CueBuilder{

    public long startTime, endTime;

    public CharSequence text;

    // -3.4028235E38F (-Float.MAX_VALUE) and Integer.MIN_VALUE mark values that are not set.
    public int textAlignment = 2;

    public float line = -3.4028235E38F;
    public int lineType = 1;
    public int lineAnchor = 0;

    public float position = -3.4028235E38F;
    public int positionAnchor = Integer.MIN_VALUE;

    public float size = 1f;
    public int width = Integer.MIN_VALUE;

    public CueBuilder() {
        this.startTime = this.endTime = 0L;
    }

    public MutableCue build() {
        // If no explicit position is set, then set it based on textAlignment.
        float position = this.position;
        // Example: an unset position becomes 0 with textAlignment 4, 1 with 5, and 0.5 with any
        // other code, unknown codes included.
        if (position == -3.4028235E38F) {
            switch (textAlignment) {
                case 4:
                    position = 0f;
                    break;
                case 5:
                    position = 1f;
                    break;
                default:
                    position = 0.5f;
            }
        }


        // If no explicit positionAnchor is set, then set it based on textAlignment.
        int positionAnchor;
        if (this.positionAnchor != Integer.MIN_VALUE) {
            positionAnchor = this.positionAnchor;
        } else {
            // Codes 1 and 4 anchor at 0, codes 3 and 5 at 2, and all others at 1; an explicit
            // anchor outside 0 to 2 reaches the throw in the width switch below.
            switch (textAlignment) {
                case 1:
                case 4:
                    positionAnchor = 0;
                    break;
                case 3:
                case 5:
                    positionAnchor = 2;
                    break;
                default:
                    positionAnchor = 1;
            }
        }

        MutableCue cue = new MutableCue();
        final Layout.Alignment textAlignment;

        switch (this.textAlignment) {
            case 1:
                // Left is start for LTR, and right is start for RTL.
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;

            case 3:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;

            case 4:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;

            case 5:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;

            case 2:
                textAlignment = Layout.Alignment.ALIGN_CENTER;
                break;

            // An unknown code is logged and leaves the cue with no text alignment instead of
            // failing.
            default:
                MappingUtils.sendLog(this.textAlignment, "Unknown textAlignment: ", "WebvttCueParser");
                textAlignment = null;
                break;
        }

        cue.textAlignment = textAlignment;
        // With lineType 0, a line outside [0, 1] or an unset line becomes 1.
        if (line != -3.4028235E38F && lineType == 0 && (line < 0f || line > 1f)) {
            cue.line = 1f;
        } else if (line != -3.4028235E38F) {
            cue.line = line;
        } else {
            cue.line = lineType == 0 ? 1f : -3.4028235E38F;
        }
        cue.lineType = lineType;
        cue.lineAnchor = lineAnchor;
        cue.position = position;
        cue.positionAnchor = positionAnchor;

        float reducedWidth;
        // Example: position 0.3 gives 0.6 with anchor 1, 0.7 with anchor 0 and 0.3 with anchor 2;
        // with the default size of 1, cue.size takes that value.
        switch (positionAnchor) {
            case 2:
                reducedWidth = position;
                break;
            case 0:
                reducedWidth = 1f - position;
                break;
            case 1:
                if (position <= 0.5f) {
                    reducedWidth = position * 2f;
                    break;
                } else {
                    reducedWidth = (1f - position) * 2f;
                    break;
                }
            default:
                throw new IllegalStateException(String.valueOf(positionAnchor));
        }
        cue.size = Math.min(size, reducedWidth);
        cue.width = width;
        // A null text leaves cue.text unassigned.
        if (text != null) {
            cue.text = text;
        }
        return cue;
    }
}
