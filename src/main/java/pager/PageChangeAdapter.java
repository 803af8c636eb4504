package pager;

import androidx.viewpager2.widget.ViewPager2;

/**
 * A ViewPager2 page change callback whose subclasses override only the events they need.
 */
public abstract class PageChangeAdapter extends ViewPager2.OnPageChangeCallback {
}
