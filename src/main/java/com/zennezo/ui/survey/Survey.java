package com.zennezo.ui.survey;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class Survey {
    public final long id;
    /**
     * Stays -1 until assigned.
     */
    public int index = -1;

    public int type;

    @Nullable
    public String title;

    @Nullable
    public String description;

    @Nullable
    public ArrayList questions;

    @Nullable
    public HashMap extras;

    public Survey(long id) {
        this.id = id;
    }
}
