/*
 * Footer holder whose view must be a Button; that same view also serves as the inherited TextView.
 */
package com.zennezo.ui.survey;

import android.view.View;
import android.widget.Button;

public final class FooterViewHolder  extends TextViewHolder {
    public final Button button;

    public FooterViewHolder(View view) {
        super(view);
        this.button = (Button) view;
    }

}
