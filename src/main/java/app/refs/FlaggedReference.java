/*
 * Weak reference that carries a mutable flag, which is false until a caller sets it.
 */
package app.refs;

import java.lang.ref.WeakReference;

public final class FlaggedReference extends WeakReference {
    public boolean flagged;

    public FlaggedReference(Object obj) {
        super(obj);
    }
}
