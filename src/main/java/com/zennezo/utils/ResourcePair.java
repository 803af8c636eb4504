package com.zennezo.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Choices made of two parallel array resources: the keys (strings or integers) and the labels
 * shown for them, e.g. for a spinner.
 */
public abstract class ResourcePair<T> {

    /** Choices whose keys are a string array. */
    public static final ResourcePair<String> STRING = new ResourcePair<String>() {
        @Override
        String key(Resources res, int keysRes, int index) {
            return res.getStringArray(keysRes)[index];
        }
    };

    /** Choices whose keys are an integer array. */
    public static final ResourcePair<Integer> INTEGER = new ResourcePair<Integer>() {
        @Override
        Integer key(Resources res, int keysRes, int index) {
            return res.getIntArray(keysRes)[index];
        }
    };

    abstract T key(Resources res, int keysRes, int index);

    /**
     * One choice for each label, paired with the key at the same index.
     *
     * @throws ArrayIndexOutOfBoundsException when there are fewer keys than labels
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public SimplePair<T>[] getPairs(@NonNull Context context, @ArrayRes int keysRes, @ArrayRes int labelsRes) {
        Resources res = context.getResources();
        String[] labels = res.getStringArray(labelsRes);
        SimplePair<T>[] pairs = new SimplePair[labels.length];
        for (int i = 0; i < labels.length; i++) {
            pairs[i] = new SimplePair<>(key(res, keysRes, i), labels[i]);
        }
        return pairs;
    }

    /**
     * A key with the label shown for it (toString gives the label).
     */
    public static final class SimplePair<K> {

        private final K key;
        private final String label;

        public SimplePair(K key, String label) {
            this.key = key;
            this.label = label;
        }

        public K getKey() {
            return key;
        }

        @NonNull
        @Override
        public String toString() {
            return label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SimplePair)) {
                return false;
            }
            SimplePair<?> that = (SimplePair<?>) o;
            return Objects.equals(key, that.key) && Objects.equals(label, that.label);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, label);
        }
    }
}
