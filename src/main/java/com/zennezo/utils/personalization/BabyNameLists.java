package com.zennezo.utils.personalization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The word lists behind text personalization, keyed by lower-case words (lookups lower-case the
 * text first). The gender maps swap a word for its counterpart of the other gender; the baby-name
 * map lists the words that stand for the baby, each with the words that must follow it (an empty
 * list: the word alone is a match).
 */
public final class BabyNameLists {

    private static final HashMap<String, String> MALE_REPLACEMENTS = new HashMap<>();
    private static final HashMap<String, String> FEMALE_REPLACEMENTS = new HashMap<>();
    private static final HashMap<String, List<String>> BABY_NAMES = new HashMap<>();

    static {
        String[][] pairs = {
                // {male, female}
                {"he", "she"},
                {"him", "her"},
                {"his", "her"},
                {"himself", "herself"},
                {"boy", "girl"},
                {"boys", "girls"},
                {"son", "daughter"},
                {"sons", "daughters"},
        };
        for (String[] pair : pairs) {
            FEMALE_REPLACEMENTS.put(pair[0], pair[1]);
            // "her" stands for both "him" and "his"; the possessive is the one kept.
            if (!pair[0].equals("him")) {
                MALE_REPLACEMENTS.put(pair[1], pair[0]);
            }
        }
        MALE_REPLACEMENTS.put("hers", "his");

        List<String> baby = Arrays.asList("baby", "baby's", "baby\u2019s");
        for (String word : baby) {
            BABY_NAMES.put(word, new ArrayList<>());
        }
        BABY_NAMES.put("your", new ArrayList<>(baby));
        BABY_NAMES.put("the", new ArrayList<>(baby));
    }

    private BabyNameLists() {
    }

    public static HashMap<String, String> getMaleReplacements() {
        return MALE_REPLACEMENTS;
    }

    public static HashMap<String, String> getFemaleReplacements() {
        return FEMALE_REPLACEMENTS;
    }

    public static HashMap<String, List<String>> getBabyNames() {
        return BABY_NAMES;
    }
}
