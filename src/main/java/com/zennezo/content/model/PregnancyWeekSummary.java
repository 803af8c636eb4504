/*
 * Holds one pregnancy week's content as a tree of Parcelable objects that can be passed through
 * Android Parcels. A summary holds two Article sections, a list of InteractivePoint entries, two
 * ListArticle sections with their own Items, the titles and icons of the previous and next
 * articles, and a SparseArray of PregnancyFeed.Entry tips keyed by int. Each type's writeToParcel
 * writes its fields in a fixed order, and its Parcel constructor reads them back in that same
 * order. Nested objects go through writeParcelable or writeTypedList and come back through their
 * CREATORs or class loaders. equals and hashCode in each type use the same set of fields, and many
 * setters return this so calls can be chained.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.utils.SparseArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PregnancyWeekSummary implements Parcelable {
    /**
     * A headline, body text and optional image; the setters return this, so new
     * InteractivePoint().setHeadline(h).setText(t) builds one in a single expression.
     */
    public static class InteractivePoint implements Parcelable {
        public String headline;
        public String text;
        public String imageUrl;

        public InteractivePoint() {
        }

        /**
         * Reads headline, text and imageUrl in the order writeToParcel writes them; swapping the
         * order on only one side would swap headline and text on the receiving side.
         */
        public InteractivePoint(Parcel in) {
            headline = in.readString();
            text = in.readString();
            imageUrl = in.readString();
        }

        @NonNull
        public String getHeadline() {
            return headline;
        }

        @Nullable
        public String getImageUrl() {
            return imageUrl;
        }

        @NonNull
        public String getText() {
            return text;
        }

        public static final Creator<InteractivePoint> CREATOR = new Creator<InteractivePoint>() {
            @Override
            public InteractivePoint createFromParcel(Parcel in) {
                return new InteractivePoint(in);
            }

            @Override
            public InteractivePoint[] newArray(int size) {
                return new InteractivePoint[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(headline);
            dest.writeString(text);
            dest.writeString(imageUrl);
        }

        @Override
        public boolean equals(Object o) {
            // The getClass comparison means an instance of a subclass never equals a plain
            // InteractivePoint, even with the same strings; a null field equals only another null.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            InteractivePoint that = (InteractivePoint) o;
            return ObjectsCompat.equals(headline, that.headline) &&
                    ObjectsCompat.equals(text, that.text) &&
                    ObjectsCompat.equals(imageUrl, that.imageUrl);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal points always hash
            // equally.
            return ObjectsCompat.hash(headline, text, imageUrl);
        }

        public InteractivePoint setHeadline(@NonNull String headline) {
            this.headline = headline;
            return this;
        }

        public InteractivePoint setText(@NonNull String text) {
            this.text = text;
            return this;
        }

        public InteractivePoint setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }
    }

    public static class Article implements Parcelable {
        public String title;
        public String longTitle;
        public String description;
        public String text;
        public String imageUrl;
        public String secondaryImageUrl;
        public String deepLink;
        public List<SkinToneImage> skinToneImageList;

        public Article() {
        }

        /**
         * Copies field references, so the skin tone list is the same List object in both articles,
         * and adding to one article's list also changes the other's.
         */
        public Article(Article a) {
            this.title = a.title;
            this.longTitle = a.longTitle;
            this.description = a.description;
            this.text = a.text;
            this.imageUrl = a.imageUrl;
            this.secondaryImageUrl = a.secondaryImageUrl;
            this.deepLink = a.deepLink;
            this.skinToneImageList = a.skinToneImageList;
        }

        /**
         * Reads seven strings and the skin tone images in the order writeToParcel writes them.
         * Reordering either side alone shifts every field after the change.
         */
        public Article(Parcel in) {
            title = in.readString();
            longTitle = in.readString();
            description = in.readString();
            text = in.readString();
            imageUrl = in.readString();
            secondaryImageUrl = in.readString();
            deepLink = in.readString();
            // createTypedArrayList rebuilds each SkinToneImage through its CREATOR; a list written
            // as null comes back as null, not as an empty list.
            skinToneImageList = in.createTypedArrayList(SkinToneImage.CREATOR);
        }

        public static final Creator<Article> CREATOR = new Creator<Article>() {
            @Override
            public Article createFromParcel(Parcel in) {
                return new Article(in);
            }

            @Override
            public Article[] newArray(int size) {
                return new Article[size];
            }
        };

        @Nullable
        public String getTitle() {
            return title;
        }

        public void setTitle(@Nullable String title) {
            this.title = title;
        }

        @Nullable
        public String getLongTitle() {
            return longTitle;
        }

        public void setLongTitle(@Nullable String longTitle) {
            this.longTitle = longTitle;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        public void setDescription(@Nullable String description) {
            this.description = description;
        }

        @Nullable
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Nullable
        public String getSecondaryImageUrl() {
            return secondaryImageUrl;
        }

        public void setSecondaryImageUrl(String secondaryImageUrl) {
            this.secondaryImageUrl = secondaryImageUrl;
        }

        public List<SkinToneImage> getSkinToneImageList() {
            return skinToneImageList;
        }

        public void setSkinToneImageList(List<SkinToneImage> skinImageList) {
            this.skinToneImageList = skinImageList;
        }

        @Nullable
        public String getText() {
            return text;
        }

        public void setText(@Nullable String text) {
            this.text = text;
        }

        @Nullable
        public String getDeepLink() {
            return deepLink;
        }

        public void setDeepLink(@Nullable String deepLink) {
            this.deepLink = deepLink;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(longTitle);
            dest.writeString(description);
            dest.writeString(text);
            dest.writeString(imageUrl);
            dest.writeString(secondaryImageUrl);
            dest.writeString(deepLink);
            // Written last, after the seven strings, which is why the Parcel constructor reads the
            // list only after all of them.
            dest.writeTypedList(skinToneImageList);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses instanceof, unlike the getClass checks in the other types here, so a subclass
            // instance with equal fields compares equal to an Article.
            if (!(o instanceof Article)) return false;
            Article article = (Article) o;
            return Objects.equals(title, article.title) &&
                    Objects.equals(longTitle, article.longTitle) &&
                    Objects.equals(description, article.description) &&
                    Objects.equals(text, article.text) &&
                    Objects.equals(imageUrl, article.imageUrl) &&
                    Objects.equals(secondaryImageUrl, article.secondaryImageUrl) &&
                    Objects.equals(deepLink, article.deepLink) &&
                    Objects.equals(skinToneImageList, article.skinToneImageList);
        }

        @Override
        public int hashCode() {
            // Covers the same eight fields as equals, including the skin tone list, whose hash
            // depends on each element's hashCode.
            return Objects.hash(title, longTitle, description, text, imageUrl, secondaryImageUrl, deepLink, skinToneImageList);
        }
    }

    /**
     * A titled list section whose entries are Items; the header strings can be replaced, but the
     * items list object itself is fixed.
     */
    public static class ListArticle implements Parcelable {
        public String title;
        public String longTitle;
        public String description;
        public String deepLink;
        /**
         * Final and created here, so it is never null; getItems hands out this live list, and
         * changes made through it change this article.
         */
        public final List<Item> items = new ArrayList<>();

        public static class Item implements Parcelable {
            public String title;
            public String description;
            public String link;
            public String linkTitle;
            public String imageUrl;
            /**
             * Carried and compared as a plain int; nothing here orders the list by it, so items
             * keep the order in which they were added.
             */
            public int sortOrder;

            public Item() {
            }

            /**
             * Reads five strings and then the int, mirroring writeToParcel; the int must stay last
             * on both sides.
             */
            public Item(Parcel in) {
                title = in.readString();
                description = in.readString();
                link = in.readString();
                linkTitle = in.readString();
                imageUrl = in.readString();
                sortOrder = in.readInt();
            }

            public static final Creator<Item> CREATOR = new Creator<Item>() {
                @Override
                public Item createFromParcel(Parcel in) {
                    return new Item(in);
                }

                @Override
                public Item[] newArray(int size) {
                    return new Item[size];
                }
            };

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getLinkTitle() {
                return linkTitle;
            }

            public void setLinkTitle(String linkTitle) {
                this.linkTitle = linkTitle;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public int getSortOrder() {
                return sortOrder;
            }

            public void setSortOrder(int sortOrder) {
                this.sortOrder = sortOrder;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeString(description);
                dest.writeString(link);
                dest.writeString(linkTitle);
                dest.writeString(imageUrl);
                dest.writeInt(sortOrder);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Item item = (Item) o;
                return sortOrder == item.sortOrder &&
                        ObjectsCompat.equals(title, item.title) &&
                        ObjectsCompat.equals(description, item.description) &&
                        ObjectsCompat.equals(link, item.link) &&
                        ObjectsCompat.equals(linkTitle, item.linkTitle) &&
                        ObjectsCompat.equals(imageUrl, item.imageUrl);
            }

            @Override
            public int hashCode() {
                return ObjectsCompat.hash(title, description, link, linkTitle, imageUrl, sortOrder);
            }
        }

        public ListArticle() {
        }

        public ListArticle(Parcel in) {
            title = in.readString();
            longTitle = in.readString();
            description = in.readString();
            deepLink = in.readString();
            // The freshly read list is appended to the empty final list, because the field cannot
            // be reassigned; writeToParcel always passes the non-null items list, so a parcel it
            // wrote yields a list here, not null.
            items.addAll(in.createTypedArrayList(Item.CREATOR));
        }

        public static final Creator<ListArticle> CREATOR = new Creator<ListArticle>() {
            @Override
            public ListArticle createFromParcel(Parcel in) {
                return new ListArticle(in);
            }

            @Override
            public ListArticle[] newArray(int size) {
                return new ListArticle[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public ListArticle setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public ListArticle setLongTitle(String longTitle) {
            this.longTitle = longTitle;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public ListArticle setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public ListArticle setDeepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public List<Item> getItems() {
            return items;
        }

        public void addItem(Item item) {
            items.add(item);
        }

        /**
         * False for a null or zero-length link and true otherwise, so a link made only of spaces
         * still counts as present.
         */
        public boolean hasDeepLink() {
            return !TextUtils.isEmpty(deepLink);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(longTitle);
            dest.writeString(description);
            dest.writeString(deepLink);
            // Written after the four strings, matching the read order in the Parcel constructor.
            dest.writeTypedList(items);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListArticle that = (ListArticle) o;
            return ObjectsCompat.equals(title, that.title) &&
                    ObjectsCompat.equals(longTitle, that.longTitle) &&
                    ObjectsCompat.equals(description, that.description) &&
                    ObjectsCompat.equals(deepLink, that.deepLink) &&
                    ObjectsCompat.equals(items, that.items);
        }

        @Override
        public int hashCode() {
            // Includes the items list, so adding an item after placing the article in a HashSet or
            // HashMap changes its hash.
            return ObjectsCompat.hash(title, longTitle, description, deepLink, items);
        }
    }

    public int week;
    public String recommendedProductsUrl;
    public Article baby;
    public final List<InteractivePoint> interactivePoints = new ArrayList<>();
    public Article body;
    public ListArticle symptoms;
    public ListArticle recommended;
    public String prevArticleTitle;
    public String prevArticleIconUrl;
    public String nextArticleTitle;
    public String nextArticleIconUrl;
    /**
     * Kept non-null by the no-argument constructor, the Parcel constructor and setDailyTips, which
     * turn a missing array into an empty one.
     */
    @NonNull public SparseArray<PregnancyFeed.Entry> dailyTips;

    /**
     * Reads fields in exactly the order writeToParcel writes them; each nested section is resolved
     * with its class's loader, and a section written as null comes back null.
     */
    public PregnancyWeekSummary(Parcel in) {
        week = in.readInt();
        recommendedProductsUrl = in.readString();
        baby = in.readParcelable(Article.class.getClassLoader());
        // readTypedList fills the existing final list in place, since the field cannot be given a
        // new list.
        in.readTypedList(interactivePoints, InteractivePoint.CREATOR);
        body = in.readParcelable(Article.class.getClassLoader());
        symptoms = in.readParcelable(ListArticle.class.getClassLoader());
        recommended = in.readParcelable(ListArticle.class.getClassLoader());
        prevArticleTitle = in.readString();
        prevArticleIconUrl = in.readString();
        nextArticleTitle = in.readString();
        nextArticleIconUrl = in.readString();
        // Goes through setDailyTips, so a null result from SparseArrayUtils becomes an empty array
        // and the field stays non-null.
        setDailyTips(SparseArrayUtils.readFromParcel(in, PregnancyFeed.Entry.class));
    }

    /**
     * Copy ctor
     * @param s {@link PregnancyWeekSummary} to copy.
     */
    public PregnancyWeekSummary(PregnancyWeekSummary s) {
        // A shallow copy: the two articles, the two list articles and the dailyTips array are
        // shared with s, so changing one of them in place shows in both summaries.
        this.week = s.week;
        this.recommendedProductsUrl = s.recommendedProductsUrl;
        this.baby = s.baby;
        this.interactivePoints.clear();
        // interactivePoints is the only field that gets its own list, holding the same
        // InteractivePoint objects as s in the same order.
        this.interactivePoints.addAll(s.interactivePoints);
        this.body = s.body;
        this.symptoms = s.symptoms;
        this.recommended = s.recommended;
        this.prevArticleTitle = s.prevArticleTitle;
        this.prevArticleIconUrl = s.prevArticleIconUrl;
        this.nextArticleTitle = s.nextArticleTitle;
        this.nextArticleIconUrl = s.nextArticleIconUrl;
        this.dailyTips = s.dailyTips;
    }

    public PregnancyWeekSummary() {
        // Only dailyTips gets a value here; baby, body, symptoms, recommended and the strings stay
        // null and week stays 0 until set.
        this.dailyTips = new SparseArray<>(0);
    }

    public static final Creator<PregnancyWeekSummary> CREATOR = new Creator<PregnancyWeekSummary>() {
        @Override
        public PregnancyWeekSummary createFromParcel(Parcel in) {
            return new PregnancyWeekSummary(in);
        }

        @Override
        public PregnancyWeekSummary[] newArray(int size) {
            return new PregnancyWeekSummary[size];
        }
    };

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    @Nullable
    public String getRecommendedProductsUrl() {
        return recommendedProductsUrl;
    }

    public PregnancyWeekSummary setRecommendedProductsUrl(@Nullable String recommendedProductsUrl) {
        this.recommendedProductsUrl = recommendedProductsUrl;
        return this;
    }

    @NonNull
    public Article getBaby() {
        return baby;
    }

    public void setBaby(@NonNull Article baby) {
        this.baby = baby;
    }

    @NonNull
    public List<InteractivePoint> getInteractivePoints() {
        return interactivePoints;
    }

    /**
     * Replaces the contents rather than the list object, so a list obtained earlier from
     * getInteractivePoints now holds the new points.
     */
    public PregnancyWeekSummary setInteractivePoints(@NonNull List<InteractivePoint> points) {
        this.interactivePoints.clear();
        this.interactivePoints.addAll(points);
        return this;
    }

    @NonNull
    public Article getBody() {
        return body;
    }

    public void setBody(@NonNull Article body) {
        this.body = body;
    }

    @Nullable
    public ListArticle getSymptoms() {
        return symptoms;
    }

    public PregnancyWeekSummary setSymptoms(@Nullable ListArticle symptoms) {
        this.symptoms = symptoms;
        return this;
    }

    @Nullable
    public ListArticle getRecommended() {
        return recommended;
    }

    public PregnancyWeekSummary setRecommended(@Nullable ListArticle recommended) {
        this.recommended = recommended;
        return this;
    }

    public String getPrevArticleTitle() {
        return prevArticleTitle;
    }

    public void setPrevArticleTitle(String prevArticleTitle) {
        this.prevArticleTitle = prevArticleTitle;
    }

    public String getPrevArticleIconUrl() {
        return prevArticleIconUrl;
    }

    public void setPrevArticleIconUrl(String prevArticleIconUrl) {
        this.prevArticleIconUrl = prevArticleIconUrl;
    }

    public String getNextArticleTitle() {
        return nextArticleTitle;
    }

    public void setNextArticleTitle(String nextArticleTitle) {
        this.nextArticleTitle = nextArticleTitle;
    }

    public String getNextArticleIconUrl() {
        return nextArticleIconUrl;
    }

    public void setNextArticleIconUrl(String nextArticleIconUrl) {
        this.nextArticleIconUrl = nextArticleIconUrl;
    }

    @NonNull
    public SparseArray<PregnancyFeed.Entry> getDailyTips() {
        return dailyTips;
    }

    public PregnancyWeekSummary setDailyTips(SparseArray<PregnancyFeed.Entry> dailyTips) {
        // A null argument becomes a new empty array with capacity 0; for example
        // setDailyTips(null).getDailyTips().size() is 0, so callers need no null check.
        this.dailyTips = dailyTips == null ? new SparseArray<>(0) : dailyTips;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout, and the Parcel constructor must read it
        // in the same order: int, string, baby, points, body, symptoms, recommended, four strings,
        // then the tips.
        dest.writeInt(week);
        dest.writeString(recommendedProductsUrl);
        // writeParcelable stores the object's class name before its contents, or a null marker,
        // which is why reading needs a class loader.
        dest.writeParcelable(baby, flags);
        dest.writeTypedList(interactivePoints);
        dest.writeParcelable(body, flags);
        dest.writeParcelable(symptoms, flags);
        dest.writeParcelable(recommended, flags);
        dest.writeString(prevArticleTitle);
        dest.writeString(prevArticleIconUrl);
        dest.writeString(nextArticleTitle);
        dest.writeString(nextArticleIconUrl);
        SparseArrayUtils.writeToParcel(dest, flags, dailyTips);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PregnancyWeekSummary that = (PregnancyWeekSummary) o;
        // Compares week, the products URL, both articles, the points, both list articles and the
        // tips; the previous and next titles and icons take no part, so summaries that differ only
        // in those are equal.
        return week == that.week &&
                ObjectsCompat.equals(recommendedProductsUrl, that.recommendedProductsUrl) &&
                ObjectsCompat.equals(baby, that.baby) &&
                ObjectsCompat.equals(interactivePoints, that.interactivePoints) &&
                ObjectsCompat.equals(body, that.body) &&
                ObjectsCompat.equals(symptoms, that.symptoms) &&
                ObjectsCompat.equals(recommended, that.recommended) &&
                SparseArrayUtils.equals(dailyTips, that.dailyTips);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with the tips hashed by SparseArrayUtils.hash, which has
        // to agree with SparseArrayUtils.equals for equal summaries to hash equally.
        return ObjectsCompat.hash(week,
                recommendedProductsUrl,
                baby,
                interactivePoints,
                body,
                symptoms,
                recommended,
                SparseArrayUtils.hash(dailyTips));
    }
}
