/*
 * Parses a JSON document into a BabySizes value, streaming with an Android JsonReader.
 * readBabySizes walks the top-level object, handing each "PregnancyTracker" element to
 * readBabySize and each "Sponsorers" element to readSponsor. readBabySize in turn calls
 * readCategories for the plain and sponsored category arrays and, once its whole entry is read,
 * copies the twin metrics into twins categories. Each reader drops the records its isValid
 * overload rejects, and unknown keys are skipped so the stream stays in step. Only after both
 * arrays are read does removeUnusedSponsors prune categories and sponsors against each other, so
 * the order of the top-level keys does not matter.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BabySizesReader {

    /**
     * Drops sponsored categories without a known sponsor and sponsors that no category uses.
     */
    @VisibleForTesting
    public static void removeUnusedSponsors(@NonNull List<BabySize> sizeList,
                                     @NonNull Map<String, Sponsor> sponsorMap) {
        // Sized from the sponsor count with the default 0.75 load factor, so the set need not grow
        // even if every sponsor is used; with 3 sponsors the requested capacity is 3 / 0.75 + 1 =
        // 5.
        Set<String> usedSponsors = new HashSet<>((int) (sponsorMap.size() / 0.75f + 1.0f));

        for (BabySize babySize : sizeList) {
            // An explicit iterator is used because the loop removes categories in place from the
            // list returned by getCategories; removing inside a for-each loop would throw
            // ConcurrentModificationException.
            for (Iterator<Category> it = babySize.getCategories().iterator(); it.hasNext(); ) {
                Category category = it.next();
                // Plain categories are left alone; only sponsored ones are matched, by their type,
                // against the sponsor keys.
                if (category.isSponsored()) {
                    String type = category.getType();
                    // A sponsored category whose type has no parsed sponsor is removed; otherwise
                    // its type is recorded as in use.
                    if (sponsorMap.get(type) == null) {
                        it.remove();
                    } else {
                        usedSponsors.add(type);
                    }
                }
            }
        }

        // The keys are copied first because removing from sponsorMap while iterating its own key
        // set would throw ConcurrentModificationException.
        HashSet<String> types = new HashSet<>(sponsorMap.keySet());
        for (String type : types) {
            // A sponsor survives only if at least one remaining sponsored category carries its
            // type; sponsors "A" and "B" with a single sponsored category of type "A" leave only
            // "A".
            if (!usedSponsors.contains(type)) {
                sponsorMap.remove(type);
            }
        }
    }

    /**
     * Reads one tracker entry object and appends it to list only if its week passes isValid; a
     * rejected entry is still fully consumed, so the reader ends up positioned after it.
     */
    public static void readBabySize(@NonNull JsonReader reader,
                                     @NonNull List<BabySize> list)
            throws IOException {
        BabySize babySize = new BabySize();
        // Twin values are held apart because they belong on twins categories, which may come
        // before or after the twin fields in the stream; they are applied only after the object
        // ends.
        TwinMetrics twinMetrics = new TwinMetrics();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // The week sits at the entry's top level, while the sizes and categories are
                // nested in the "BabySize" object.
                case "Week":
                    babySize.setWeek(reader.nextInt());
                    break;
                case "BabySize":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "WeightImperial":
                                babySize.setWeightImperial(ContentUtils.optString(reader, null));
                                break;
                            case "WeightMetric":
                                babySize.setWeightMetric(ContentUtils.optString(reader, null));
                                break;
                            case "LengthImperial":
                                babySize.setLengthImperial(ContentUtils.optString(reader, null));
                                break;
                            case "LengthMetric":
                                babySize.setLengthMetric(ContentUtils.optString(reader, null));
                                break;
                            case "TwinWeightImperial":
                                twinMetrics.twinWeightImperial = ContentUtils.optString(
                                        reader, null);
                                break;
                            case "TwinWeightMetric":
                                twinMetrics.twinWeightMetric = ContentUtils.optString(reader, null);
                                break;
                            case "TwinLengthImperial":
                                twinMetrics.twinLengthImperial = ContentUtils.optString(reader, null);
                                break;
                            case "TwinLengthMetric":
                                twinMetrics.twinLengthMetric = ContentUtils.optString(reader, null);
                                break;
                            // Plain and sponsored arrays go through the same reader and land in
                            // the same category list, differing only in the sponsored flag.
                            case "Categories":
                                readCategories(reader, babySize, false);
                                break;
                            case "SponsoredCategories":
                                readCategories(reader, babySize, true);
                                break;
                            // Unknown keys must be consumed with skipValue, or the next nextName
                            // call would fail on the unread value.
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // An entry with an invalid week is dropped together with all its categories, and its twin
        // metrics are never applied.
        if (isValid(babySize)) {
            applyTwinMetrics(babySize.getCategories(), twinMetrics);
            list.add(babySize);
        }
    }

    /**
     * Overwrites the four metrics of every category that BabySizeUtils treats as a twins category;
     * a twin field absent from the JSON leaves null in the holder, so that metric becomes null.
     * Other categories keep their values.
     */
    public static void applyTwinMetrics(@NonNull List<Category> list,
                                         TwinMetrics twinMetrics) {
        for (Category category : list) {
            if (BabySizeUtils.isTwinsCategory(category)) {
                category.setWeightImperial(twinMetrics.twinWeightImperial);
                category.setWeightMetric(twinMetrics.twinWeightMetric);
                category.setLengthImperial(twinMetrics.twinLengthImperial);
                category.setLengthMetric(twinMetrics.twinLengthMetric);
            }
        }
    }

    /**
     * Validity rests only on the week being accepted by PregnancyController; sizes and categories
     * are not checked.
     */
    public static boolean isValid(@Nullable BabySize babySize) {
        return babySize != null
                && PregnancyController.isValidPregnancyWeek(babySize.getWeek());
    }

    /**
     * Reads one array of category objects into babySize, marking each with the given sponsored
     * flag before its fields are read.
     */
    public static void readCategories(@NonNull JsonReader reader,
                                       @NonNull BabySize babySize,
                                       boolean sponsored)
            throws IOException {
        reader.beginArray();
        // The index counts every array element, kept or not, so setOrder records the array
        // position; if the second of three entries lacks a Type, the kept ones get orders 0 and 2.
        // Each call starts again at 0, so plain and sponsored categories of one entry can share
        // order values.
        for (int i = 0; reader.hasNext(); i++) {
            Category category = new Category();
            category.setSponsored(sponsored);
            reader.beginObject();
            String name;
            while (reader.hasNext()) {
                name = reader.nextName();
                switch (name) {
                    case "ObjectName":
                        category.setObjectName(ContentUtils.optString(reader, null));
                        break;
                    case "ImageUrl":
                        category.setIconUrl(UrlUtils.fixImageUrl(ContentUtils.optString(reader, null)));
                        break;
                    case "CategoryName":
                        category.setName(ContentUtils.optString(reader, null));
                        break;
                    case "PrefixText":
                        category.setPrefixText(ContentUtils.optString(reader, null));
                        break;
                    case "RegistrationPrefixText":
                        category.setRegistrationPrefixText(ContentUtils.optString(reader, null));
                        break;
                    case "Type":
                        category.setType(ContentUtils.optString(reader, null));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            category.setOrder(i);
            // Categories with a null or empty type are dropped, since the type is the key that
            // sponsor matching relies on.
            if (isValid(category)) {
                babySize.addCategory(category);
            }
        }
        reader.endArray();
    }

    public static boolean isValid(@Nullable Category category) {
        return category != null && !TextUtils.isEmpty(category.getType());
    }

    /**
     * Reads one sponsor object and stores it under its type, so a later sponsor with the same type
     * replaces an earlier one.
     */
    public static void readSponsor(@NonNull JsonReader reader,
                                    @NonNull Map<String, Sponsor> sponsorMap)
            throws IOException {
        Sponsor sponsor = new Sponsor();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "AttributionText":
                    sponsor.setAttributionText(ContentUtils.optString(reader, null));
                    break;
                case "IsEnabled":
                    // true is passed as the fallback value to optBoolean; when the key is absent,
                    // setEnabled is never called and the Sponsor keeps whatever its constructor
                    // set.
                    sponsor.setEnabled(ContentUtils.optBoolean(reader, true));
                    break;
                case "LogoUrl":
                    sponsor.setLogoUrl(UrlUtils.fixImageUrl(ContentUtils.optString(reader, null)));
                    break;
                case "Name":
                    sponsor.setName(ContentUtils.optString(reader, null));
                    break;
                case "Type":
                    sponsor.setType(ContentUtils.optString(reader, null));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (isValid(sponsor)) {
            sponsorMap.put(sponsor.getType(), sponsor);
        }
    }

    /**
     * Both type and name must be non-empty; the type is required because it is the map key and the
     * link to sponsored categories.
     */
    public static boolean isValid(@Nullable Sponsor sponsor) {
        return sponsor != null
                && !TextUtils.isEmpty(sponsor.getType())
                && !TextUtils.isEmpty(sponsor.getName());
    }

    @NonNull
    public static BabySizes readBabySizes(@NonNull JsonReader reader) throws IOException {
        List<BabySize> list = new ArrayList<>(42);
        // Keyed by sponsor type, and pruned by removeUnusedSponsors before the result is built.
        Map<String, Sponsor> sponsorMap = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "PregnancyTracker":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readBabySize(reader, list);
                    }
                    reader.endArray();
                    break;
                case "Sponsorers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readSponsor(reader, sponsorMap);
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Pruning runs here, after both arrays are read, because whether a sponsor is used can
        // only be judged once every category is known.
        removeUnusedSponsors(list, sponsorMap);
        // The sponsor list comes from HashMap values, so its order does not follow the JSON order.
        return new BabySizes(list, new ArrayList<>(sponsorMap.values()));
    }

    /**
     * Mutable holder for one entry's twin weight and length strings, filled while the entry is
     * parsed and read by applyTwinMetrics.
     */
    public static class TwinMetrics {
        @Nullable public String twinWeightImperial;
        @Nullable public String twinWeightMetric;
        @Nullable public String twinLengthImperial;
        @Nullable public String twinLengthMetric;
    }

}
