package com.zennezo.utils;

/**
 * Supplies an int on demand, so that MonthByMonthUtils.resolveScreenId reads the week only when
 * the month needs it.
 */
public interface IntValueProvider {

    int getAsInt();
}
