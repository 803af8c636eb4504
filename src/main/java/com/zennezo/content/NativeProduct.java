/*
 * A product record that can travel in a Parcel. It holds text fields, image and review arrays, and
 * a tracking flag exposed through TrackableEntry. Most setters return this so calls can be
 * chained. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * Both that constructor and the no-argument one replace missing arrays with empty ones. equals and
 * hashCode compare every field, with the arrays compared by content.
 */
package com.zennezo.content;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.articles.Image;
import com.zennezo.tracking.TrackableEntry;

import java.util.Arrays;

public class NativeProduct implements Parcelable, TrackableEntry {

    public String id;
    public String title;
    public String name;
    public String description;
    public String url;
    public String price;
    public String retailerName;
    public String addToRegistryUrl;
    public Image[] images;
    public ProductCommunityReview[] reviews;
    /**
     * Defaults to true, so tracking stays allowed unless a caller turns it off or a parcel carries
     * false.
     */
    public boolean trackingAllowed = true;

    /**
     * The fields are still null here, so both arrays always start empty, which lets getImages and
     * getReviews return non-null.
     */
    public NativeProduct() {
        if (images == null) {
            images = new Image[0];
        }
        if (reviews == null) {
            reviews = new ProductCommunityReview[0];
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public String getRetailerName() {
        return retailerName;
    }

    @Nullable
    public String getAddToRegistryUrl() {
        return addToRegistryUrl;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this product.
     */
    @NonNull
    public Image[] getImages() {
        return images;
    }

    @NonNull
    public ProductCommunityReview[] getReviews() {
        return reviews;
    }

    public String getCtaText() {
        return null;
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }

    /**
     * Returns this so construction can be chained; setAddToRegistryUrl and setTrackingAllowed
     * return void and end a chain.
     */
    public NativeProduct setId(String id) {
        this.id = id;
        return this;
    }

    public NativeProduct setTitle(String title) {
        this.title = title;
        return this;
    }

    public NativeProduct setName(String name) {
        this.name = name;
        return this;
    }

    public NativeProduct setDescription(String description) {
        this.description = description;
        return this;
    }

    public NativeProduct setUrl(String url) {
        this.url = url;
        return this;
    }

    public NativeProduct setPrice(String price) {
        this.price = price;
        return this;
    }

    public NativeProduct setRetailerName(String retailerName) {
        this.retailerName = retailerName;
        return this;
    }

    public void setAddToRegistryUrl(@Nullable String addToRegistryUrl) {
        this.addToRegistryUrl = addToRegistryUrl;
    }

    /**
     * The array is stored as given, without a null check.
     */
    public NativeProduct setImages(@NonNull Image[] images) {
        this.images = images;
        return this;
    }

    public NativeProduct setReviews(@NonNull ProductCommunityReview[] reviews) {
        this.reviews = reviews;
        return this;
    }

    /**
     * The reads must follow the write order in writeToParcel exactly; moving one field in either
     * method shifts every value after it.
     */
    public NativeProduct(Parcel in) {
        id = in.readString();
        title = in.readString();
        name = in.readString();
        description = in.readString();
        url = in.readString();
        price = in.readString();
        retailerName = in.readString();
        addToRegistryUrl = in.readString();
        images = in.createTypedArray(Image.CREATOR);
        reviews = in.createTypedArray(ProductCommunityReview.CREATOR);
        // createTypedArray returns null when a null array was written, so empty arrays keep the
        // non-null getters valid after unparceling.
        if (images == null) {
            images = new Image[0];
        }
        if (reviews == null) {
            reviews = new ProductCommunityReview[0];
        }
        // The flag is last on both sides and is stored through ParcelCompat's boolean helpers.
        trackingAllowed = ParcelCompat.readBoolean(in);
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(price);
        dest.writeString(retailerName);
        dest.writeString(addToRegistryUrl);
        dest.writeTypedArray(images, flags);
        dest.writeTypedArray(reviews, flags);
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain NativeProduct.
        if (o == null || getClass() != o.getClass()) return false;
        NativeProduct that = (NativeProduct) o;
        return ObjectsCompat.equals(id, that.id)
                && ObjectsCompat.equals(title, that.title)
                && ObjectsCompat.equals(name, that.name)
                && ObjectsCompat.equals(description, that.description)
                && ObjectsCompat.equals(url, that.url)
                && ObjectsCompat.equals(price, that.price)
                && ObjectsCompat.equals(retailerName, that.retailerName)
                && ObjectsCompat.equals(addToRegistryUrl, that.addToRegistryUrl)
                && Arrays.equals(images, that.images)
                && Arrays.equals(reviews, that.reviews)
                && trackingAllowed == that.trackingAllowed;
    }

    @Override
    public int hashCode() {
        // The arrays are hashed by content after the scalar fields, matching the Arrays.equals
        // checks so equal products always share a hash.
        int result = ObjectsCompat.hash(id, title, name, description, url, price, retailerName, addToRegistryUrl, trackingAllowed);
        result = 31 * result + Arrays.hashCode(images);
        result = 31 * result + Arrays.hashCode(reviews);
        return result;
    }

    /**
     * Used by the framework to rebuild products, and by createTypedArray for arrays of them.
     */
    public static final Creator<NativeProduct> CREATOR = new Creator<NativeProduct>() {
        @Override
        public NativeProduct createFromParcel(Parcel in) {
            return new NativeProduct(in);
        }

        @Override
        public NativeProduct[] newArray(int size) {
            return new NativeProduct[size];
        }
    };
}
