package com.zennezo.ui;

/**
 * Where the postal address capture was entered from: the registration flow, the main screen's
 * prompt (an intercept) or the complete-profile steps.
 */
public enum EntryPoint {
    REGISTRATION,

    INTERCEPT,

    COMPLETE_PROFILE
}
