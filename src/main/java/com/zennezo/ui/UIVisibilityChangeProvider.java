/*
 * Contract for a component that controls whether UI is shown and reports that state. It notifies
 * registered listeners of changes and can delay hiding or switch automatic hiding on and off.
 */
package com.zennezo.ui;

public interface UIVisibilityChangeProvider {

    void setUIVisibility(boolean visibility);

    void registerOnUIVisibilityChangeListener(final OnUIVisibilityChangeListener listener);

    void unregisterOnUIVisibilityChangeListener(final OnUIVisibilityChangeListener listener);

    boolean isVisible();

    void delayVisibilityHide();

    void setAutoHideEnabled(boolean autoHide);

    interface OnUIVisibilityChangeListener {
        void onVisibilityChanged(boolean visibility);
    }

}
