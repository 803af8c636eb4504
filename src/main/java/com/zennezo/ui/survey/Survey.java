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

    /**
     * How many times the survey may be shown; -1 without a cap.
     */
    public int displayCap = -1;
    @Nullable
    public String completionUrl;
    @Nullable
    public String disqualificationUrl;
    /**
     * The questions by id.
     */
    @Nullable
    public HashMap questionsById;
    /**
     * 1 when the survey is tagged as the exposure registry, 0 when not, -1 without tags.
     */
    public int exposureRegistry = -1;

    public Survey(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getDisplayCap() {
        return displayCap;
    }
}
