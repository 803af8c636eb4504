/*
 * Image view that, while square is true, measures its height under the width spec, so both sides
 * are constrained alike.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public boolean square;

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, square ? widthMeasureSpec : heightMeasureSpec);
    }

    /**
     * No relayout is requested here, so the new state applies at the next measure pass.
     */
    public void setSquareState(boolean state) {
        square = state;
    }
}
