/*
 * Runs after a TextView is laid out and, in mode 0, trims text that overflows the view's maximum
 * line count so that it ends with an ellipsis styled by the owning TrackerCardHolder.
 */
package app.feed.ui;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;




public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final Object target;
    public final int mode;

    public LayoutChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View v,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only mode 0 is created (TrackerCardHolder); the video-size and carousel modes had no creator.
        switch (mode) {
            case 0 : {
               TrackerCardHolder holder = (TrackerCardHolder) target;
                TextView tv = (TextView) v;
                int maxLines = tv.getMaxLines();
                // Only text with more lines than maxLines is changed.
                if (tv.getLineCount() > maxLines) {
                    Layout layout = tv.getLayout();
                    int dotsOffset = layout.getLineEnd(maxLines - 1);
                    // Keeps the text up to the end of the last visible line, minus one character.
                    // Example: with maxLines 2 and the second line ending at offset 40, offsets 0
                    // to 38 are kept.
                    CharSequence text = tv.getText().subSequence(0, dotsOffset - 1);
                    if (!TextUtils.isEmpty(text)) {
                        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
                        text = ssb;
                        // cut trailing non-alphanumeric characters and append an ellipsis
                        int i = ssb.length() - 1;
                        int pos = -1;
                        // Example: "Nap time, " walks back over the space and the comma, and the
                        // ellipsis replaces them to give "Nap time…". Text made only of symbols
                        // keeps its first character before the ellipsis.
                        while (i >= 0 && !Character.isLetterOrDigit(ssb.charAt(i))) {
                            pos = i;
                            i--;
                        }
                        if (i < 0) {
                            i = pos;
                        }
                        if (i >= 0) {
                            ssb.replace(i + 1, ssb.length(), holder.styleText("…"));
                        }
                    }
                    tv.setText(text);
                }
            }
            break;
        }
    }

}
