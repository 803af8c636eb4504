/*
 * Four public readers each take the value of one ParsedContent section at the reader and write
 * what they find into a caller-owned PregnancyWeekSummary. They return nothing, so the summary
 * builds up over the calls, and a name repeated within a section overwrites what came before. Each
 * public reader consumes a JSON null and leaves the summary as it was. Private helpers read the
 * nested shapes: readArticle and readMedias for body articles, readInteractivePoints for BabyDots,
 * readListArticle and readItems for list sections, and readTips for daily tips. Names they don't
 * know are skipped, so the reader stays on the caller's boundaries.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.SkinToneImage;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the week parts of a week-by-week article's ParsedContent (BodyArticles, Lists, the Hero's
 * WeekNavigation and RecommendedProducts) into its {@link PregnancyWeekSummary}, the same
 * document parts that the feed's own parser reads into its page model.
 */
public final class PregnancyWeekSummaryParser {

    /**
     * Only the static readers are meant to be used.
     */
    private PregnancyWeekSummaryParser() {
    }

    /** BodyArticles: YourBaby and YourBody, and the baby's interactive points (BabyDots). */
    public static void readBodyArticles(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary summary)
            throws IOException {
        // A null section is consumed and the summary is left as it was.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "YourBaby":
                    // readArticle calls beginObject without a null check, so the null case is
                    // handled here; the baby article then keeps its previous value.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        summary.setBaby(readArticle(reader));
                    }
                    break;
                case "YourBody":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        summary.setBody(readArticle(reader));
                    }
                    break;
                case "BabyDots":
                    // readInteractivePoints handles a null itself and returns an empty list, so
                    // this setter never gets null from it.
                    summary.setInteractivePoints(readInteractivePoints(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /** Lists: the week's symptoms (CommonSymptoms), recommended articles and daily tips (MoreTips). */
    public static void readLists(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary summary)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "CommonSymptoms":
                    // readListArticle returns null for a JSON null, so the symptoms and
                    // recommended setters can receive null.
                    summary.setSymptoms(readListArticle(reader));
                    break;
                case "RecommendedArticles":
                    summary.setRecommended(readListArticle(reader));
                    break;
                case "MoreTips":
                    // readTips returns an empty SparseArray for a null, never null.
                    summary.setDailyTips(readTips(reader));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /** The Hero's WeekNavigation: the titles and images of the weeks before and after. */
    public static void readWeekNavigation(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary summary)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PrevLinkTitle":
                    // Titles are stored as optString returns them, with no empty check.
                    summary.setPrevArticleTitle(ContentUtils.optString(reader, null));
                    break;
                case "PrevWeekImageUrl":
                    summary.setPrevArticleIconUrl(UrlUtils.fixContentUrl(ContentUtils.optString(reader, null)));
                    break;
                case "NextLinkTitle":
                    summary.setNextArticleTitle(ContentUtils.optString(reader, null));
                    break;
                case "NextWeekImageUrl":
                    summary.setNextArticleIconUrl(UrlUtils.fixContentUrl(ContentUtils.optString(reader, null)));
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /** RecommendedProducts: the link of the week's product article. */
    public static void readRecommendedProducts(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary summary)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            // Only Url is read from RecommendedProducts; if Url appears more than once, the last
            // value wins.
            if ("Url".equals(reader.nextName())) {
                String url = ContentUtils.optString(reader, null);
                // An empty or absent Url stores null and isn't passed to fixContentUrl.
                summary.setRecommendedProductsUrl(TextUtils.isEmpty(url) ? null : UrlUtils.fixContentUrl(url));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * A body article: Headline, Deck and Body, its Primary and Secondary images, and the images of
     * other tags that carry an AltText as skin tones (the AltText names the tone).
     */
    @NonNull
    private static PregnancyWeekSummary.Article readArticle(@NonNull JsonReader reader) throws IOException {
        // Callers must have ruled out a JSON null, since beginObject throws on one.
        PregnancyWeekSummary.Article article = new PregnancyWeekSummary.Article();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Headline":
                    article.setTitle(ContentUtils.optString(reader, null));
                    break;
                case "LongTitle":
                    article.setLongTitle(ContentUtils.optString(reader, null));
                    break;
                case "Deck":
                    article.setDescription(ContentUtils.optString(reader, null));
                    break;
                case "Body":
                    article.setText(ContentUtils.optString(reader, null));
                    break;
                case "DeepLink":
                    article.setDeepLink(ContentUtils.optString(reader, null));
                    break;
                case "Medias":
                    // Each Medias array replaces the article's image fields and its skin-tone
                    // list.
                    readMedias(reader, article);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return article;
    }

    private static void readMedias(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary.Article article)
            throws IOException {
        // On a null Medias, the method returns before setSkinToneImageList, so the article's
        // skin-tone list isn't set here.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        // Built fresh for each Medias array, so tones never carry over between articles.
        List<SkinToneImage> skinTones = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            String url = null;
            String type = null;
            String tag = null;
            String altText = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Url":
                        url = ContentUtils.optString(reader, null);
                        break;
                    case "Type":
                        type = ContentUtils.optString(reader, null);
                        break;
                    case "MediaTagName":
                        tag = ContentUtils.optString(reader, null);
                        break;
                    case "AltText":
                        altText = ContentUtils.optString(reader, null);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // The object was already consumed by endObject, so skipping here keeps the reader
            // aligned; for example, {"Type":"Video","Url":"..."} adds nothing.
            if (TextUtils.isEmpty(url) || !"Image".equals(type)) {
                continue;
            }
            url = UrlUtils.toAgoraImageUrl(url);
            // A medium without a tag is the primary one.
            if (tag == null || "Primary".equals(tag)) {
                // If several media are primary or untagged, the last one's URL wins.
                article.setImageUrl(url);
            } else if ("Secondary".equals(tag)) {
                article.setSecondaryImageUrl(url);
            } else if (!TextUtils.isEmpty(altText)) {
                skinTones.add(new SkinToneImage(altText, url));
            }
        }
        reader.endArray();
        // Set even when empty, which replaces any earlier list.
        article.setSkinToneImageList(skinTones);
    }

    /** BabyDots: each needs a Headline, a Blurb and a PNGImageUrl. */
    @NonNull
    private static List<PregnancyWeekSummary.InteractivePoint> readInteractivePoints(@NonNull JsonReader reader)
            throws IOException {
        // Created before the null check, so a null BabyDots yields an empty list.
        List<PregnancyWeekSummary.InteractivePoint> points = new ArrayList<>();
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return points;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String headline = null;
            String blurb = null;
            String imageUrl = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Headline":
                        headline = ContentUtils.optString(reader, null);
                        break;
                    case "Blurb":
                        blurb = ContentUtils.optString(reader, null);
                        break;
                    case "PNGImageUrl":
                        imageUrl = ContentUtils.optString(reader, null);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // A dot missing any of the three fields, such as one without a Blurb, is dropped.
            if (!TextUtils.isEmpty(headline) && !TextUtils.isEmpty(blurb) && !TextUtils.isEmpty(imageUrl)) {
                points.add(new PregnancyWeekSummary.InteractivePoint()
                        .setHeadline(headline)
                        .setText(blurb)
                        .setImageUrl(UrlUtils.toAgoraImageUrl(imageUrl)));
            }
        }
        reader.endArray();
        return points;
    }

    /** A list section: SectionTitle, SectionOverview, DeepLink (without its leading '#') and its items. */
    @Nullable
    private static PregnancyWeekSummary.ListArticle readListArticle(@NonNull JsonReader reader) throws IOException {
        // Returns null only for a JSON null; an object without items still yields a ListArticle.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        PregnancyWeekSummary.ListArticle list = new PregnancyWeekSummary.ListArticle();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                // The section title fills both the title and the long title.
                case "SectionTitle": {
                    String title = ContentUtils.optString(reader, null);
                    list.setTitle(title);
                    list.setLongTitle(title);
                    break;
                }
                case "SectionOverview":
                    list.setDescription(ContentUtils.optString(reader, null));
                    break;
                case "DeepLink": {
                    String link = ContentUtils.optString(reader, null);
                    // "#symptoms" becomes "symptoms", while "symptoms" and null pass through
                    // unchanged.
                    list.setDeepLink(link != null && link.startsWith("#") ? link.substring(1) : link);
                    break;
                }
                // Item arrays under any of these three names go into the same list, and addItem
                // appends, so two such arrays in one section merge in order.
                case "CommonSymptoms":
                case "RecommendedArticles":
                case "AskYourDoctorList":
                    readItems(reader, list);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return list;
    }

    private static void readItems(@NonNull JsonReader reader, @NonNull PregnancyWeekSummary.ListArticle list)
            throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            PregnancyWeekSummary.ListArticle.Item item = new PregnancyWeekSummary.ListArticle.Item();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Headline":
                    // Headline and Title both set the title, so whichever comes later in the
                    // object wins.
                    case "Title":
                        item.setTitle(ContentUtils.optString(reader, null));
                        break;
                    case "Description":
                        item.setDescription(ContentUtils.optString(reader, null));
                        break;
                    case "Link":
                        item.setLink(UrlUtils.fixContentUrl(ContentUtils.optString(reader, null)));
                        break;
                    case "LinkTitle":
                        item.setLinkTitle(ContentUtils.optString(reader, null));
                        break;
                    case "ImageName":
                        item.setImageUrl(UrlUtils.toAgoraImageUrl(ContentUtils.optString(reader, null)));
                        break;
                    case "SortOrder":
                        // nextInt also accepts a numeric string such as "3", but throws on a JSON
                        // null or on text that isn't a number.
                        item.setSortOrder(reader.nextInt());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Added even when every field is absent; there is no filter here.
            list.addItem(item);
        }
        reader.endArray();
    }

    /** MoreTips: the week's daily tips (Title, Value), keyed by their SortOrder (the day). */
    @NonNull
    private static SparseArray<PregnancyFeed.Entry> readTips(@NonNull JsonReader reader) throws IOException {
        // Created before the null check, so a null MoreTips yields an empty array.
        SparseArray<PregnancyFeed.Entry> tips = new SparseArray<>();
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return tips;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            // nextName is consumed before peek runs, so this skips either a name other than Tips
            // or a null Tips value.
            if (!"Tips".equals(reader.nextName()) || reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                String title = null;
                String value = null;
                // -1 makes a tip without SortOrder fail the day > 0 check below.
                int day = -1;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "Title":
                            title = ContentUtils.optString(reader, null);
                            break;
                        case "Value":
                            value = ContentUtils.optString(reader, null);
                            break;
                        case "SortOrder":
                            day = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endObject();
                // Day must be positive and Value non-empty, while Title may be missing. SortOrder
                // 3 is stored at key 3, SortOrder 0 is dropped, and a repeated day keeps the later
                // tip because put replaces.
                if (day > 0 && !TextUtils.isEmpty(value)) {
                    tips.put(day, new PregnancyFeed.Entry(ContentType.DAILY_TIP)
                            .setTitle(title)
                            .setDescription(value)
                            .setSortOrder(day));
                }
            }
            reader.endArray();
        }
        reader.endObject();
        return tips;
    }
}
