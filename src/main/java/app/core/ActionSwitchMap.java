/*
 * Holds one static int table, built once when the class initializes, that gives each ActionEvent
 * constant a small case label found by its ordinal. Entries left unset stay 0, which matches no
 * label. Labels 1 to 22 go to ordinals 0 to 21, but they stop following ordinal order from ordinal
 * 9 on.
 */
package app.core;

import app.player.event.ActionEvent;

// Maps ActionEvent ordinals to the case labels of switches over it.
public abstract class ActionSwitchMap {
    /**
     * Sized from ActionEvent.values(), so its length equals the constant count. Ordinals up to 21
     * are written, so the enum needs at least 22 constants. Otherwise the static block throws an
     * ArrayIndexOutOfBoundsException, which is not a NoSuchFieldError.
     */
    public static final int[] $SwitchMap$app$player$event$ActionEvent = new int[ActionEvent.values().length];

    static {
        try {
            // Ordinals 0 to 8 take labels one above themselves, so ordinal 0 gets 1 and ordinal 8
            // gets 9.
            $SwitchMap$app$player$event$ActionEvent[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[8] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // The order breaks here: ordinals 11 to 21 take labels one below themselves, so
            // ordinal 11 gets 10 and ordinal 21 gets 20.
            $SwitchMap$app$player$event$ActionEvent[11] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[12] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[13] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[14] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[15] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[16] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[17] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[18] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[19] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[20] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[21] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            // Ordinals 10 and 9 come last and take the two highest labels, 21 and 22, so a switch
            // read through this table reaches them under those labels.
            $SwitchMap$app$player$event$ActionEvent[10] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$player$event$ActionEvent[9] = 22;
        } catch (NoSuchFieldError e) {}
    }
}
