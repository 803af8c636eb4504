// Stand-in for the renamed shared helper b_2 (the crashlytics library holds no such class): an
// owner reference b with the kind of role it plays for that owner.
package com.google.firebase.crashlytics.internal.concurrency;

public final class b_2 {
    public final Object b;
    public final int kind;

    public b_2(Object owner, int kind) {
        this.b = owner;
        this.kind = kind;
    }
}
