/*
 * Single-method callback that is handed a TextViewWithMeasuredListener through onTextMeasured.
 */
package app.ui.widgets;

import com.zennezo.ui.view.TextViewWithMeasuredListener;

public interface MeasuredTextCallback {
    void onTextMeasured(TextViewWithMeasuredListener textView);
}
