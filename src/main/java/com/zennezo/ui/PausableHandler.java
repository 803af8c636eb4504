package com.zennezo.ui;

/**
 * A screen's message handler that holds back its messages while the screen can't take them and
 * hands them on again once it can.
 */
public interface PausableHandler {

    /**
     * Takes messages again, handing on the ones held back meanwhile.
     */
    void resume();
}
