package common;

import com.zennezo.ui.fragment.duedatecalculator.Method;

import helpers.IntValueHelper;

/**
 * The due date calculator's method, kept as an int: 1 to 4 in Method's order (last period,
 * conception date, IVF, ultrasound), 0 for none. Its name is what the screen saves and the method
 * dialog hands back; its tracking type is what the calculation event reports.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The method's constant name, as valueOf reads it back.
     */
    public static String name(int method) {
        return Method.values()[IntValueHelper.ordinal(method)].name();
    }

    /**
     * The method of a constant name from name.
     *
     * @throws IllegalArgumentException for a name that is no method's
     */
    public static int valueOf(String name) {
        return Method.valueOf(name).ordinal() + 1;
    }

    /**
     * The method's tracking type (Calculation_type), e.g. "Last_Period" for 1.
     */
    public static String methodName(int method) {
        return Method.values()[IntValueHelper.ordinal(method)].getTypeTracking();
    }

    /**
     * The method's name for a message; "null" for 0.
     */
    public static String describe(int method) {
        return method == 0 ? "null" : name(method);
    }
}
