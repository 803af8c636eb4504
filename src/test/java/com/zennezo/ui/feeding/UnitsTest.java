package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Volumes are stored in millilitres and weights in grams; the units convert both ways. */
public class UnitsTest {

    @Test
    public void liquidUnitsConvertThroughMillilitres() {
        assertEquals(8.0, LiquidUnit.OZ_US.convert(236.5882365), 1e-9);
        assertEquals(236.5882365, LiquidUnit.OZ_US.toMl(8.0), 1e-9);
        assertEquals(240.0, LiquidUnit.ML.convert(240.0), 0.0);
        // 10 US ounces are a little over 10.4 imperial ounces.
        assertEquals(10.4084, LiquidUnit.OZ_UK.convert(10.0, LiquidUnit.OZ_US), 1e-4);
        assertEquals(295.735295625, LiquidUnit.convert(10.0, 29.5735295625), 1e-9);
    }

    @Test
    public void weightUnitsConvertThroughGrams() {
        assertEquals(1.0, MeasureUnit.LBS.convert(453.59237), 1e-12);
        assertEquals(3.5, MeasureUnit.KG.convert(3500.0), 1e-12);
        assertEquals(16.0, MeasureUnit.OZ.convert(MeasureUnit.LBS.toGrams(1.0)), 1e-9);
        // formatMeasure rounds by place: ounces whole, pounds two decimals, kilograms one.
        assertEquals(0, MeasureUnit.OZ.ordinal());
        assertEquals(1, MeasureUnit.LBS.ordinal());
    }
}
