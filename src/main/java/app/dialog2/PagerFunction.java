/*
 * Kotlin function over a `ViewPager2`, whose action depends on `kind`. Kind 0 reports whether a
 * next page exists. Kind 1 jumps to the next page without animation. Any other kind returns the
 * current index.
 */
package app.dialog2;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PagerFunction implements Function0 {
    public final int kind;
    public final ViewPager2 pager;

    public PagerFunction(ViewPager2 viewPager2, int i) {
        this.kind = i;
        this.pager = viewPager2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int currentItem = this.pager.getCurrentItem();
                RecyclerView.Adapter<?> adapter = this.pager.getAdapter();
                // A null adapter counts as zero pages. For example, at page 2 of 3, 2 + 1 < 3 is
                // false.
                return Boolean.valueOf(currentItem + 1 < (adapter != null ? adapter.getItemCount() : 0));
            case 1:
                ViewPager2 viewPager2 = this.pager;
                // Does not check bounds. Callers can use kind 0 first to avoid moving past the
                // last page.
                viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1, false);
                return Unit.INSTANCE;
            default:
                return Integer.valueOf(this.pager.getCurrentItem());
        }
    }
}
