package com.zennezo.net.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user service's names for a child's gender, the user's relationship to the child and the
 * birth experience, and the local values they stand for. Unknown names give the local default.
 */
public final class ChildApiValues {

    private ChildApiValues() {
    }

    /**
     * "m" and "f" give Male and Female; anything else Undefined.
     */
    @NonNull
    public static String toApiGender(@Nullable String gender) {
        if ("m".equals(gender)) {
            return "Male";
        }
        return "f".equals(gender) ? "Female" : "Undefined";
    }

    @NonNull
    public static String fromApiGender(@Nullable String gender) {
        if ("Male".equals(gender)) {
            return "m";
        }
        return "Female".equals(gender) ? "f" : "unknown";
    }

    /**
     * 1 mom, 2 dad, 3 grandparent, 4 other; 0 (not given) and unknown codes give null.
     */
    @Nullable
    public static String toApiRelationship(int relationship) {
        switch (relationship) {
            case 1:
                return "Mom";
            case 2:
                return "Dad";
            case 3:
                return "Grandparent";
            case 4:
                return "Other";
            default:
                return null;
        }
    }

    public static int fromApiRelationship(@Nullable String relationship) {
        for (int i = 1; i <= 4; i++) {
            if (toApiRelationship(i).equals(relationship)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 1 vaginal birth, 2 C-section, 3 VBAC, 4 partner gave birth, 5 adopted, 6 surrogate; 0 (not
     * given) and unknown codes give null.
     */
    @Nullable
    public static String toApiBirthExperience(int birthExperience) {
        switch (birthExperience) {
            case 1:
                return "VaginalBirth";
            case 2:
                return "CSection";
            case 3:
                return "VBAC";
            case 4:
                return "PartnerGaveBirth";
            case 5:
                return "Adopted";
            case 6:
                return "UsedSurrogate";
            default:
                return null;
        }
    }

    public static int fromApiBirthExperience(@Nullable String birthExperience) {
        for (int i = 1; i <= 6; i++) {
            if (toApiBirthExperience(i).equals(birthExperience)) {
                return i;
            }
        }
        return 0;
    }
}
