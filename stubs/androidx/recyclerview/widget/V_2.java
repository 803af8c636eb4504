// Stand-in for RecyclerView's ListUpdateCallback under its renamed name V_2, with its members under
// their renamed names: e inserted, k removed, n changed, y moved (e and k as its one implementer,
// MiscHelpers, hands them to SectionedAdapter.onItemsInserted / onItemsRemoved).
package androidx.recyclerview.widget;

public interface V_2 extends ListUpdateCallback {
    void e(int position, int count);

    void k(int position, int count);

    void n(int position, int count, Object payload);

    void y(int fromPosition, int toPosition);

    @Override
    default void onRemoved(int position, int count) {
        k(position, count);
    }

    @Override
    default void onInserted(int position, int count) {
        e(position, count);
    }

    @Override
    default void onChanged(int position, int count, Object payload) {
        n(position, count, payload);
    }

    @Override
    default void onMoved(int fromPosition, int toPosition) {
        y(fromPosition, toPosition);
    }
}
