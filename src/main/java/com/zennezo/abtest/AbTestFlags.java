package com.zennezo.abtest;

import android.app.Application;
import android.content.Context;

import com.zennezo.ui.RegisterActivity;

/**
 * Read-only access to the A/B test values. Most members take no arguments. A few take a Context,
 * an Application or a RegisterActivity from the caller, and the two apply methods return nothing.
 */
public interface AbTestFlags {
    boolean isSetting1();
    boolean isSetting2(Context context);
    boolean isSetting3();
    boolean isSetting4();
    /**
     * Returns nothing. Any effect happens on the given Context.
     */
    void applySetting5(Context context);
    boolean isSetting6();
    boolean isSetting7();
    int[] getSetting8();
    String getSetting9();
    int getSetting10();
    int getSetting11();
    String getSetting12();
    boolean isSetting13();
    long getSetting14();
    boolean isSetting15();
    String getSetting16();
    String getSetting17();
    boolean isSetting18();
    int getSetting19();
    boolean isSetting20();
    String getSetting21();
    String getSetting22();
    boolean isSetting23();
    int getSetting24();
    String getSetting25();
    boolean isSetting26(Context context);
    String getSetting27();
    int getSetting28();
    String getSetting29();
    boolean isSetting30();
    boolean isSetting31();
    int getSetting32();
    boolean isSetting33();
    String getSetting34();
    String getSetting35();
    int[] getSetting36();
    String[] getSetting37();
    String getSetting38();
    boolean isSetting39();
    boolean isSetting40();
    boolean isSetting41();
    String[] getSetting42();
    boolean isSetting43();
    int getSetting44();
    String getSetting45();
    int getSetting46();
    boolean isSetting47();
    String getSetting48();
    boolean isSetting49();
    String getSetting50();
    boolean isSetting51();
    String getSetting52();
    int getSetting53();
    int getSetting54();
    int getSetting55();
    int getSetting56();
    boolean isSetting57();
    /**
     * Returns nothing. Any effect happens on the given Application.
     */
    void applySetting58(Application application);
    String getSetting59();
    String getSetting60();
    int getSetting61();
    String getSetting62();
    String getSetting63();
    boolean isSetting64(Context context);
    boolean isSetting65();
    boolean isSetting66();
    String[] getSetting67();
    int getSetting68();
    String getSetting69();
    String getSetting70();
    boolean isSetting71(RegisterActivity activity);
    String getSetting72();
    boolean isSetting73();
    int getSetting74();
    boolean isSetting75();
    boolean isSetting76();
    boolean isSetting77();
    String getSetting78();
    String getSetting79();
    String getSetting80();
    boolean isSetting81();
    int[] getSetting82();
    String getSetting83();
    boolean isSetting84();
    String getSetting85();
    String getSetting86();
    String getSetting87();
    int getSetting88();
    int[] getSetting89();
    int getSetting90();
    String getSetting91();
    int getSetting92();
    boolean isSetting93();
}
