/*
 * Gives each thread its own DecimalFormat with one decimal place and US symbols, because
 * DecimalFormat is not safe to share across threads.
 */
package me.polar.mediavoice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class MVAPixel$1 extends ThreadLocal
{
    @Override
    protected final Object initialValue() {
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    }
}
