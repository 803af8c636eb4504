/*
 * Holds a click action, a title and a subtitle for a registration form, with equality and hashing
 * by value over all three.
 */
package com.zennezo.abtest;

import androidx.core.util.ObjectsCompat;

@SuppressWarnings("WeakerAccess")
public final class RegFormTextsConfig {

    public String clickAction;
    public String title;
    public String subtitle;

    public RegFormTextsConfig() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Compares exact classes, so an instance of a subclass is never equal to one of this
        // class.
        if (o == null || RegFormTextsConfig.class != o.getClass())
            return false;

        RegFormTextsConfig that = (RegFormTextsConfig) o;

        // ObjectsCompat.equals treats two nulls as equal, so unset fields match each other.
        if (!ObjectsCompat.equals(title, that.title))
            return false;
        if (!ObjectsCompat.equals(subtitle, that.subtitle))
            return false;
        return ObjectsCompat.equals(clickAction, that.clickAction);

    }

    public String getClickAction() {
        return clickAction;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always have equal
        // hashes.
        return ObjectsCompat.hash(title, subtitle, clickAction);
    }

    @Override
    public String toString() {
        return "RegSimpleFormTextsConfig{" +
                "mClickAction='" + clickAction + '\'' +
                ", mTitle='" + title + '\'' +
                ", mSubtitle='" + subtitle + '\'' +
                '}';
    }

}
