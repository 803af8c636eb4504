/*
 * Builds PopularResources lists from Android string-array resources, either for a pregnancy
 * trimester or for a child's first year or toddler stage. Both builders set a title and
 * description, then call addResourceItems. That method combines three parallel arrays (titles,
 * links, tracking titles) into ResourceItem objects and appends them to the result's item list.
 * The child first-year path then inserts extra items at fixed positions, depending on passedMonths
 * and on isMoreThan21DaysPassed, so the order of those inserts decides the final list.
 */
package com.zennezo.utils;

import android.content.res.Resources;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

import com.zennezo.content.model.ResourceItem;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.qualalia.view.R;

import java.util.Calendar;
import java.util.List;

public final class PopularResourcesUtil {

    @NonNull
    public static PopularResources getPregnancyPopularResources(@NonNull Resources res, int trimester) {
        PopularResources resources = new PopularResources();
        String[] titles = res.getStringArray(R.array.pregnancy_resources_titles);
        // Trimester is 1-based here, so trimester 2 reads titles[1]. A trimester of 0 or less
        // fails at this lookup with ArrayIndexOutOfBoundsException before the switch below is
        // reached.
        resources.setTitle(titles[trimester - 1]);
        resources.setDesc(res.getString(R.string.pregnancy_resources_desc));

        List<ResourceItem> items = resources.getItems();
        switch(trimester) {
            case 1:
                addResourceItems(res
                        , items
                        , R.array.pregnancy_resources_first_trimester_items
                        , R.array.pregnancy_resources_first_trimester_links
                        , R.array.pregnancy_resources_first_trimester_tracking_titles);
                break;
            case 2:
                addResourceItems(res
                        , items
                        , R.array.pregnancy_resources_second_trimester_items
                        , R.array.pregnancy_resources_second_trimester_links
                        , R.array.pregnancy_resources_second_trimester_tracking_titles);
                break;
            case 3:
                addResourceItems(res
                        , items
                        , R.array.pregnancy_resources_third_trimester_items
                        , R.array.pregnancy_resources_third_trimester_links
                        , R.array.pregnancy_resources_third_trimester_tracking_titles);
                break;
            // Reached only for a trimester that the title lookup above accepted but that is not 1
            // to 3.
            default:
                throw new IllegalStateException("Unexpected value: " + trimester);
        }

        return resources;
    }

    @NonNull
    public static PopularResources getChildPopularResources(@NonNull Resources res
            , boolean isFirstYear
            , long childDob
            , long childDodl
            , int passedMonths) {
        PopularResources resources = new PopularResources();
        List<ResourceItem> items = resources.getItems();
        if(isFirstYear) {
            resources.setTitle(res.getString(R.string.child_resources_first_year_title));
            resources.setDesc(res.getString(R.string.child_resources_first_year_desc));
            addResourceItems(res
                    , items
                    , R.array.child_resources_first_year_items
                    , R.array.child_resources_first_year_links
                    , R.array.child_resources_first_year_tracking_titles);
            // Children at 5 or 6 passed months get neither item_3 nor item_1; every other month
            // gets both.
            boolean mayAddNine = !(passedMonths == 5 || passedMonths == 6);
            // Inserting at index 1 needs at least one item already in the list. This insert runs
            // before the two index-0 inserts, so item_3 ends up after the first base item. With
            // base items A, B and both extras, the list goes A, I3, B, then P, A, I3, B, then I1,
            // P, A, I3, B.
            if(mayAddNine) {
                items.add(1, new ResourceItem(res.getString(R.string.child_resources_first_year_item_3)
                        , res.getString(R.string.content_child_resources_first_year_3)
                        , res.getString(R.string.tracking_title_child_resources_first_year_3)));
            }
            // The preemie item goes to the front, and item_1, added next, pushes it to second
            // place.
            if(isMoreThan21DaysPassed(childDob, childDodl)) {
                items.add(0, new ResourceItem(res.getString(R.string.child_resources_first_year_item_1a_preemie)
                        , res.getString(R.string.content_child_resources_first_year_1a_preemie)
                        , res.getString(R.string.tracking_title_child_resources_first_year_1a_preemie)));
            }
            if(mayAddNine) {
                items.add(0, new ResourceItem(res.getString(R.string.child_resources_first_year_item_1)
                        , res.getString(R.string.content_child_resources_first_year_1)
                        , res.getString(R.string.tracking_title_child_resources_first_year_1)));
            }
        } else {
            resources.setTitle(res.getString(R.string.child_resources_toddler_title));
            resources.setDesc(res.getString(R.string.child_resources_toddler_desc));
            addResourceItems(res
                    , items
                    , R.array.child_resources_toddler_items
                    , R.array.child_resources_toddler_links
                    , R.array.child_resources_toddler_tracking_titles);
        }

        return resources;
    }

    public static boolean isMoreThan21DaysPassed(long childDob, long childDodl) {
        // Calendar.getInstance() supplies a new calendar to DateFormatUtils.getPassedDays2. The
        // check is strict, so 21 days gives false and 22 gives true.
        int passedDays = DateFormatUtils.getPassedDays2(Calendar.getInstance(), childDob, childDodl);

        return passedDays > 21;
    }

    public static void addResourceItems(@NonNull Resources res, @NonNull List<ResourceItem> items, @ArrayRes int titlesId, @ArrayRes int linksId, @ArrayRes int trackingTitlesId) {
        String[] titles = res.getStringArray(titlesId);
        String[] links = res.getStringArray(linksId);
        String[] trackingTitles = res.getStringArray(trackingTitlesId);

        // The titles array sets the count. A links or tracking-titles array shorter than it throws
        // ArrayIndexOutOfBoundsException, and entries beyond its length in the other two arrays
        // are ignored. Items are appended in array order after whatever the list already holds.
        for (int i = 0; i < titles.length; ++i) {
            ResourceItem item = new ResourceItem(titles[i], links[i], trackingTitles[i]);
            items.add(item);
        }
    }
}
