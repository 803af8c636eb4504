/*
 * Text view that calls an optional MeasuredTextCallback after every measure pass, once the
 * superclass has set the measured size.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.widgets.MeasuredTextCallback;

public class TextViewWithMeasuredListener extends AppCompatTextView {
    public MeasuredTextCallback measuredListener;

    public TextViewWithMeasuredListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredTextCallback getMeasuredListener() {
        return measuredListener;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The callback runs after super, so getMeasuredWidth and getMeasuredHeight already hold
        // this pass's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read once into a local so the null check and the call see the same listener.
        MeasuredTextCallback measuredListener = this.measuredListener;
        if (measuredListener != null) {
            measuredListener.onTextMeasured(this);
        }
    }

    public void setMeasuredListener(MeasuredTextCallback measuredListener) {
        this.measuredListener = measuredListener;
    }
}
