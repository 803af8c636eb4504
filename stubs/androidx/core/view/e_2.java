// Stand-in for the renamed shared helper e_2 (the core library holds no such class): an owner
// reference b with the kind of role it plays for that owner.
package androidx.core.view;

public class e_2 {
    public final Object b;
    public final int kind;

    public e_2(Object owner, int kind) {
        this.b = owner;
        this.kind = kind;
    }
}
