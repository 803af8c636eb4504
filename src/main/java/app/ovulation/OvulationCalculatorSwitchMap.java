/*
 * Builds a static int table with one slot per ToolType constant, where slot 5 holds 1, slot 4
 * holds 2 and every other slot stays 0.
 */
package app.ovulation;

import app.tools.ToolType;

public abstract class OvulationCalculatorSwitchMap {

    // Maps tool type slots to switch case labels.
    public static final int[] SWITCH_MAP;

    static {
        int[] map = new int[ToolType.values().length];
        // If ToolType.OVULATION_CALCULATOR is absent at run time, NoSuchFieldError skips the
        // assignment and the slot stays 0; ToolType needs at least six constants for index 5.
        try {
            ToolType ignored = ToolType.OVULATION_CALCULATOR;
            map[5] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ToolType ignored = ToolType.OVULATION_CALCULATOR;
            map[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        SWITCH_MAP = map;
    }
}
