// Stand-in for RecyclerView's PagerSnapHelper under its renamed name Z_2: the real helper, which
// snaps a recycler to one page at a time.
package androidx.recyclerview.widget;

public class Z_2 extends PagerSnapHelper {
}
