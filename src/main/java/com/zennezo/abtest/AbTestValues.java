/*
 * A value holder of three strings whose equality and hash use all three. Objects.equals and
 * Objects.hash accept nulls, so two instances with all fields null are equal and hash alike.
 */
package com.zennezo.abtest;

import java.util.Objects;

public final class AbTestValues {
    public String firstValue;
    public String secondValue;
    public String thirdValue;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AbTestValues.class != o.getClass()) return false;
        AbTestValues values = (AbTestValues) o;
        return Objects.equals(firstValue, values.firstValue) &&
                Objects.equals(secondValue, values.secondValue) &&
                Objects.equals(thirdValue, values.thirdValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstValue, secondValue, thirdValue);
    }
}
