// Stand-in for MutableLiveData under its renamed name G_2, with its setters under their renamed names
// (l sets the value on the main thread, i posts it from any thread): the real LiveData does the work.
package androidx.lifecycle;

public class G_2<T> extends D_2<T> {
    public G_2() {
    }

    public G_2(T value) {
        super(value);
    }

    public void l(T value) {
        setValue(value);
    }

    public void i(T value) {
        postValue(value);
    }
}
