package com.zennezo.tracking.snowplow.extras;

import androidx.annotation.Nullable;

/**
 * Where a recommended product was shown, for the product tap and add-to-registry events: the
 * article's category, subcategory and template, the product's retailer, its positions in the CMS
 * list and on screen, and the text of the element that was tapped.
 */
public class RecommendedProductExtras {

    @Nullable
    private final String category;
    @Nullable
    private final String subcategory;
    @Nullable
    private final String template;
    @Nullable
    private final String retailer;
    private final int cmsPosition;
    private final int displayPosition;
    @Nullable
    private final String elementContent;

    public RecommendedProductExtras(@Nullable String category, @Nullable String subcategory,
                                    @Nullable String template, @Nullable String retailer,
                                    int cmsPosition, int displayPosition,
                                    @Nullable String elementContent) {
        this.category = category;
        this.subcategory = subcategory;
        this.template = template;
        this.retailer = retailer;
        this.cmsPosition = cmsPosition;
        this.displayPosition = displayPosition;
        this.elementContent = elementContent;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getSubcategory() {
        return subcategory;
    }

    @Nullable
    public String getTemplate() {
        return template;
    }

    @Nullable
    public String getRetailer() {
        return retailer;
    }

    public int getCmsPosition() {
        return cmsPosition;
    }

    public int getDisplayPosition() {
        return displayPosition;
    }

    @Nullable
    public String getElementContent() {
        return elementContent;
    }
}
