/*
 * Predicate that accepts only non-null, non-empty strings; it drops the empty segments left when a
 * DFP unit ID is split on "/".
 */
package me.polar.mediavoice;

final class DFPAdUnit$2 implements StringPredicate
{
    final DFPAdUnit unit;

    DFPAdUnit$2(DFPAdUnit unit)
    {
        super();
        this.unit = unit;
    }

    @Override
    public final boolean accept(String part) {
        return part != null && part.length() > 0;
    }
}
