// Stand-in for RecyclerView's DefaultItemAnimator under its renamed name s_2: the real animator.
package androidx.recyclerview.widget;

public class s_2 extends DefaultItemAnimator {
}
