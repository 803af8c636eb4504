/*
 * Measures normally, then checks TextView children from last to first. As soon as one has more
 * than one line or an ellipsized last line, it switches to vertical orientation and measures
 * again. Nothing here switches back, so once vertical the layout stays vertical.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SingleLineTextLinearLayout extends LinearLayout {
    public SingleLineTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof TextView) {
                final Layout layout = ((TextView) child).getLayout();
                // A TextView without a built text layout cannot report its lines and is skipped.
                if (layout == null) {
                    continue;
                }
                final int lineCount = layout.getLineCount();
                if (lineCount > 0) {
                    final int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                    if (ellipsisCount > 0 || lineCount > 1) {
                        final int orientation = getOrientation();
                        setOrientation(VERTICAL);
                        // Measures again only if the orientation actually changed; a layout that
                        // was already vertical keeps the first result.
                        if (orientation != VERTICAL) {
                            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                        }
                        return;
                    }
                }
            }
        }
    }
}
