/*
 * A SpanBase subclass whose two constructors both call the superclass constructor with 0.
 */
package app.core.base;

public class DefaultSpan extends SpanBase {
    public DefaultSpan() {
        super(0);
    }

    public DefaultSpan(int i) {
        super(0);
    }
}
