// Stand-in for the animation library's renamed JSON reader, the type the value parsers read from.
// Only the members those parsers call.
package q2;

public abstract class a_2 {
    /** The kind of the next token; 1 is the start of an array. */
    public abstract int E();

    /** Consumes the start of an array. */
    public abstract void a();

    /** Whether the current array or object has another element. */
    public abstract boolean o();

    /** The next value as a number. */
    public abstract double r();

    /** Consumes the end of an array. */
    public abstract void d();
}
