// Stand-in for DiffUtil's Callback under its renamed name d_2, with its members under their renamed
// names (i: old list size, h: new list size, a: same contents, b: same item), and the diff
// computation c: the real DiffUtil does the work.
package androidx.recyclerview.widget;

public abstract class d_2 extends DiffUtil.Callback {
    public abstract int i();

    public abstract int h();

    public abstract boolean a(int oldItemPosition, int newItemPosition);

    public abstract boolean b(int oldItemPosition, int newItemPosition);

    @Override
    public final int getOldListSize() {
        return i();
    }

    @Override
    public final int getNewListSize() {
        return h();
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return b(oldItemPosition, newItemPosition);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return a(oldItemPosition, newItemPosition);
    }

    /** Computes the difference between the callback's two lists (with moves). */
    public static Result c(DiffUtil.Callback callback) {
        return new Result(DiffUtil.calculateDiff(callback));
    }

    /** A computed difference. */
    public static final class Result {
        private final DiffUtil.DiffResult result;

        Result(DiffUtil.DiffResult result) {
            this.result = result;
        }

        /** Dispatches the updates to the callback. */
        public void a(ListUpdateCallback callback) {
            result.dispatchUpdatesTo(callback);
        }
    }
}
