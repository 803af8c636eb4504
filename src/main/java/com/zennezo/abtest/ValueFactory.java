/*
 * Supplies a fixed default value per index through Kotlin's no-argument function interface. The
 * index is set at construction, so every invoke of one instance yields the same kind of value.
 */
package com.zennezo.abtest;

import app.offer.holder.CheckBoxFieldHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Each instance returns one fixed default chosen by index. Index 3 and any index outside 0 to 5
 * yield Boolean.FALSE.
 */
public final class ValueFactory implements Function0 {

    public final int index;

    public ValueFactory(int index) {
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int which = this.index;
        // Cases 0 to 2 build a new EnabledState on each call, differing only in the first
        // argument. Case 4 returns the shared Unit singleton.
        switch (which) {
            case 0:
                return new EnabledState(true, null, null, null);
            case 1:
                return new EnabledState(false, null, null, null);
            case 2:
                return new EnabledState(false, null, null, null);
            case 4:
                return unit;
            case 5:
                int viewType = CheckBoxFieldHolder.VIEW_TYPE;
                return Integer.valueOf(viewType);
            default:
                return Boolean.FALSE;
        }
    }
}
