package com.zennezo.ui.feeding;

/**
 * The units of a liquid volume: millilitres (how volumes are stored), US and imperial fluid
 * ounces. Each knows how many millilitres it holds.
 */
public enum LiquidUnit {
    ML(1.0),
    OZ_US(29.5735295625),
    OZ_UK(28.4130625);

    public final double milliliters;

    LiquidUnit(double milliliters) {
        this.milliliters = milliliters;
    }

    /** A volume in millilitres, in this unit. */
    public double convert(double volumeMl) {
        return volumeMl / milliliters;
    }

    /** The same as {@link #convert(double)}. */
    public double fromMilliliters(double volumeMl) {
        return convert(volumeMl);
    }

    /** A volume given in another unit, in this unit. */
    public double convert(double value, LiquidUnit from) {
        return value * from.milliliters / milliliters;
    }

    /** A volume in this unit, in millilitres. */
    public double toMl(double value) {
        return value * milliliters;
    }

    /** An amount of a unit that holds millilitersPerUnit millilitres, in millilitres. */
    public static double convert(double amount, double millilitersPerUnit) {
        return amount * millilitersPerUnit;
    }

    /** The same as {@link #convert(double, double)}. */
    public static double toMilliliters(double amount, double millilitersPerUnit) {
        return amount * millilitersPerUnit;
    }
}
