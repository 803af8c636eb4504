// Stand-in for RecyclerView's OnChildAttachStateChangeListener under its renamed name s0_2, with its
// members under their renamed names: b attached, a detached.
package androidx.recyclerview.widget;

import android.view.View;

public interface s0_2 extends RecyclerView.OnChildAttachStateChangeListener {
    void a(View view);

    void b(View view);

    @Override
    default void onChildViewAttachedToWindow(View view) {
        b(view);
    }

    @Override
    default void onChildViewDetachedFromWindow(View view) {
        a(view);
    }
}
