// Stand-in for RecyclerView's FastScroller under its renamed name B_2, with the members its show/hide
// animation listener reads: z the show/hide animator, A the animation state (0 out, 2 in), s the
// recycler, f(state) the scroller state.
package androidx.recyclerview.widget;

import android.animation.ValueAnimator;

public class B_2 {
    public final ValueAnimator z = ValueAnimator.ofFloat(0f, 1f);
    public int A;
    public final RecyclerView s;
    private int state;

    public B_2(RecyclerView recyclerView) {
        this.s = recyclerView;
    }

    /** Sets the scroller's state (0 hidden) and redraws the recycler. */
    public void f(int state) {
        this.state = state;
        s.invalidate();
    }
}
