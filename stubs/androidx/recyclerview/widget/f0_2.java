// Stand-in for RecyclerView's AdapterDataObserver under its renamed name f0_2: the real observer.
package androidx.recyclerview.widget;

public abstract class f0_2 extends RecyclerView.AdapterDataObserver {
}
