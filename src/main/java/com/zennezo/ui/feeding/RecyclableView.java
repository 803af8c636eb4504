/*
 * Contract for a view that binds, sits in a container and recycles.
 */
package com.zennezo.ui.feeding;

import android.view.ViewGroup;

public interface RecyclableView extends ActionListener {
    void bind();

    void setContainer(final ViewGroup view);

    void recycle();
}
