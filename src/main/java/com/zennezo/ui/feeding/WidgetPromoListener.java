/*
 * Callbacks for the widget promo's dismiss and add actions.
 */
package com.zennezo.ui.feeding;

import android.view.View;

public interface WidgetPromoListener {

    void onDismiss(View v);

    void onAdd(View v);

}
