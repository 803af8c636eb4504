package com.zennezo.ui.feeding;

/**
 * The units of a weight: ounces, pounds, kilograms, and grams (how weights are stored). Each
 * knows how many grams it holds; FeedingUtils.formatMeasure rounds by the unit's place here
 * (ounces whole, pounds to two decimals, the others to one).
 */
public enum MeasureUnit {
    OZ(28.349523125),
    LBS(453.59237),
    KG(1000.0),
    GRAMS(1.0);

    public final double grams;

    MeasureUnit(double grams) {
        this.grams = grams;
    }

    /** A weight in grams, in this unit. */
    public double convert(double weightGrams) {
        return weightGrams / grams;
    }

    /** A weight in this unit, in grams. */
    public double toGrams(double value) {
        return value * grams;
    }
}
