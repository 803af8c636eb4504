/*
 * Key with a fixed id and a mutable label and value; equality and hashing cover all three.
 */
package com.zennezo.ui.survey;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class SurveyKey {
    /**
     * Key id.
     */
    public final long id;

    /**
     * Label of the key.
     */
    @Nullable
    public String label;

    /**
     * Value of the key.
     */
    @Nullable
    public String value;

    public SurveyKey(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SurveyKey)) return false;
        // instanceof is enough here because the class is final. Since label and value can change,
        // altering them changes hashCode while the key sits in a hash collection.
        SurveyKey surveyKey = (SurveyKey) o;
        return id == surveyKey.id &&
                Objects.equals(label, surveyKey.label) &&
                Objects.equals(value, surveyKey.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, value);
    }
}
