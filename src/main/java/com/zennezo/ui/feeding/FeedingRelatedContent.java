/*
 * Produces content ids for related-content sections through a small Factory interface.
 * OtherTopicsFactory picks one of two ids by age. RecommendedReadingsFactory looks its id up in
 * the RelatedContentSlot table by type and position. The static methods are shorthand constructors
 * for the two factories.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

public final class FeedingRelatedContent {

    public interface Factory {
        int generateId();
    }

    public static class OtherTopicsFactory implements Factory {
        public final long age;

        public OtherTopicsFactory(int age) {
            this.age = age;
        }

        @Override
        public int generateId() {
            // Ages below 4 give 4129 and all others 4131, e.g. age 3 gives 4129 and age 4 gives
            // 4131.
            return age < 4
                    ? 4129
                    : 4131;
        }
    }

    public static class RecommendedReadingsFactory implements Factory {
        public final int position;
        public final int type;

        public RecommendedReadingsFactory(int position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public int generateId() {
            return RelatedContentSlot.findContentId(type, position);
        }
    }

    @NonNull
    public static RecommendedReadingsFactory newRecommendedReadings(int position, int type) {
        return new RecommendedReadingsFactory(position, type);
    }

    @NonNull
    public static OtherTopicsFactory newOtherTopics(int age) {
        return new OtherTopicsFactory(age);
    }

    /**
     * Each slot covers positions from minPosition inclusive up to maxPosition exclusive for one
     * type. With these rows, types 1, 2 and 3 each map positions 0, 1 and 2 to their own id.
     */
    public enum RelatedContentSlot {
        BREASTFEEDING0(1, 0, 1, 4138),
        BREASTFEEDING1(1, 1, 2, 4139),
        BREASTFEEDING2(1, 2, 3, 4140),
        BOTTLE0(2, 0, 1, 4141),
        BOTTLE1(2, 1, 2, 4142),
        BOTTLE2(2, 2, 3, 4143),
        PUMP0(3, 0, 1, 4144),
        PUMP1(3, 1, 2, 4145),
        PUMP2(3, 2, 3, 4146);
        public final int type;
        public final int minPosition;
        public final int maxPosition;
        public final int contentId;

        RelatedContentSlot(int type, int minPosition, int maxPosition, int contentId) {
            this.type = type;
            this.minPosition = minPosition;
            this.maxPosition = maxPosition;
            this.contentId = contentId;
        }

        /**
         * Scans in declaration order and returns the first match, e.g. type 2 at position 1
         * matches BOTTLE1 and gives 4142. Anything outside the table, such as position 3 or type
         * 0, falls back to BREASTFEEDING0's 4138.
         */
        public static int findContentId(int type, int position) {
            for (RelatedContentSlot it : values()) {
                if (it.type == type && position >= it.minPosition && position < it.maxPosition) {
                    return it.contentId;
                }
            }
            return BREASTFEEDING0.contentId;
        }
    }
}
