/*
 * Carries the context of one recommended-product placement for tracking. Section and screen are
 * fixed at construction, and the other fields are filled in through chained setters that return
 * the same object. The derived getters read category, subcategory and template from the article's
 * tracking config and the retailer from the product, and return null when that object is absent.
 * Equality and hashCode cover every field except cmsPosition, and describe builds a string of
 * concatenated hash values.
 */
package com.zennezo.tracking;

import androidx.annotation.Nullable;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.articles.NativeArticle;

public class RecommendedProductsTrackingInfo {
    @Nullable
    public final String section;
    @Nullable
    public final String screen;
    @Nullable
    public String adUnitId;
    @Nullable
    public NativeArticle products;
    @Nullable
    public NativeProduct product;
    @Nullable
    public String displayFormat;
    /**
     * Defaults to 0 until setDisplayPosition is called; unlike cmsPosition, it takes part in
     * equals, hashCode and describe.
     */
    public int displayPosition;
    /**
     * Excluded from equals, hashCode and describe, so two infos that differ only here compare
     * equal and hash alike.
     */
    public int cmsPosition;
    @Nullable
    public String name;

    public RecommendedProductsTrackingInfo(@Nullable String section, @Nullable String screen) {
        this.section = section;
        this.screen = screen;
    }

    /**
     * Appends the decimal hash of each part with no separator, using 0 for null parts, so hashes
     * 12 and 0 followed by position 3 yield "1203". Because the first part is this object's own
     * hashCode, the string changes whenever a field used by hashCode changes.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb
                .append(RecommendedProductsTrackingInfo.hashOrZero(this))
                .append(RecommendedProductsTrackingInfo.hashOrZero(products))
                .append(RecommendedProductsTrackingInfo.hashOrZero(product))
                .append(RecommendedProductsTrackingInfo.hashOrZero(screen))
                .append(RecommendedProductsTrackingInfo.hashOrZero(adUnitId))
                .append(RecommendedProductsTrackingInfo.hashOrZero(products))
                .append(RecommendedProductsTrackingInfo.hashOrZero(displayFormat))
                .append(displayPosition)
                .append(RecommendedProductsTrackingInfo.hashOrZero(name));
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendedProductsTrackingInfo info = (RecommendedProductsTrackingInfo) o;

        if (displayPosition != info.displayPosition) return false;
        // Null-safe comparison: two nulls match, while a null on one side and a value on the other
        // do not.
        if (section != null ? !section.equals(info.section) : info.section != null) return false;
        if (screen != null ? !screen.equals(info.screen) : info.screen != null) return false;
        if (adUnitId != null ? !adUnitId.equals(info.adUnitId) : info.adUnitId != null)
            return false;
        if (products != null ? !products.equals(info.products) : info.products != null)
            return false;
        if (product != null ? !product.equals(info.product) : info.product != null) return false;
        if (displayFormat != null ? !displayFormat.equals(info.displayFormat) : info.displayFormat != null)
            return false;
        return name != null ? name.equals(info.name) : info.name == null;
    }

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier starting from section; null fields
        // contribute 0 and int overflow simply wraps around.
        int result = section != null ? section.hashCode() : 0;
        result = 31 * result + (screen != null ? screen.hashCode() : 0);
        result = 31 * result + (adUnitId != null ? adUnitId.hashCode() : 0);
        result = 31 * result + (products != null ? products.hashCode() : 0);
        result = 31 * result + (product != null ? product.hashCode() : 0);
        result = 31 * result + (displayFormat != null ? displayFormat.hashCode() : 0);
        result = 31 * result + displayPosition;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Returns 0 for null so that optional fields can be hashed without a separate null check.
     */
    public static int hashOrZero(@Nullable Object o) {
        return o != null ? o.hashCode() : 0;
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Null when no article is set; otherwise the value comes from the article's tracking config.
     */
    public String getCategory() {
        return products == null ? null : products.getTrackingConfig().getCategory();
    }

    public int getCmsPosition() {
        return cmsPosition;
    }

    @Nullable
    public String getDisplayFormat() {
        return displayFormat;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public NativeProduct getProduct() {
        return product;
    }

    @Nullable
    public NativeArticle getProducts() {
        return products;
    }

    /**
     * Null when no product is set; otherwise the retailer name comes from the product.
     */
    public String getRetailerName() {
        return product == null ? null : product.getRetailerName();
    }

    @Nullable
    public String getScreen() {
        return screen;
    }

    @Nullable
    public String getSection() {
        return section;
    }

    public String getSubcategory() {
        return products == null ? null : products.getTrackingConfig().getSubcategory();
    }

    public String getTemplate() {
        return products == null ? null : products.getTrackingConfig().getTemplate();
    }

    /**
     * Each setter returns this so calls chain, as in new RecommendedProductsTrackingInfo(s,
     * sc).setName(n).setDisplayPosition(2). Since these fields feed hashCode, changing one after
     * the object is stored as a hash key changes its hash.
     */
    public RecommendedProductsTrackingInfo setAdUnitId(@Nullable String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public RecommendedProductsTrackingInfo setCmsPosition(int cmsPosition) {
        this.cmsPosition = cmsPosition;
        return this;
    }

    public RecommendedProductsTrackingInfo setDisplayFormat(@Nullable String displayFormat) {
        this.displayFormat = displayFormat;
        return this;
    }

    public RecommendedProductsTrackingInfo setDisplayPosition(int displayPosition) {
        this.displayPosition = displayPosition;
        return this;
    }

    public RecommendedProductsTrackingInfo setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    public RecommendedProductsTrackingInfo setProduct(@Nullable NativeProduct product) {
        this.product = product;
        return this;
    }

    public RecommendedProductsTrackingInfo setProducts(@Nullable NativeArticle products) {
        this.products = products;
        return this;
    }
}
