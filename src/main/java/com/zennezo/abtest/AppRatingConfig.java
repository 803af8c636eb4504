/*
 * Rating prompt settings: a display cap in days plus install and upgrade condition lists, with
 * value-based equality and hashing.
 */
package com.zennezo.abtest;

import java.util.AbstractList;
import java.util.Objects;

public final class AppRatingConfig {
    public int promptDisplayCapDays;
    public AbstractList installConditions;
    public AbstractList upgradeConditions;

    /**
     * Lists are compared with Objects.equals, so two configs are equal when both lists hold equal
     * elements in the same order, or both are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AppRatingConfig.class != o.getClass()) return false;
        AppRatingConfig that = (AppRatingConfig) o;
        return promptDisplayCapDays == that.promptDisplayCapDays &&
                Objects.equals(installConditions, that.installConditions) &&
                Objects.equals(upgradeConditions, that.upgradeConditions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(promptDisplayCapDays, installConditions, upgradeConditions);
    }

    @Override
    public String toString() {
        return "AppRatingConfig{" +
                "promptDisplayCapDays=" + promptDisplayCapDays +
                ", installConditions=" + installConditions +
                ", upgradeConditions=" + upgradeConditions +
                '}';
    }
}
