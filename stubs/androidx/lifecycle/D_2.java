// Stand-in for LiveData under its renamed name D_2, with its members under their renamed names
// (d value, f observe forever, j remove observer): the real LiveData does the work.
package androidx.lifecycle;

public class D_2<T> extends LiveData<T> {
    public D_2() {
    }

    public D_2(T value) {
        super(value);
    }

    /** The current value. */
    public T d() {
        return getValue();
    }

    public void f(Observer<? super T> observer) {
        observeForever(observer);
    }

    public void j(Observer<? super T> observer) {
        removeObserver(observer);
    }
}
