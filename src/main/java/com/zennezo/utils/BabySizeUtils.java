/*
 * Looks up baby-size categories by their type string and recognises twin categories by a prefix on
 * that type.
 */
package com.zennezo.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.Category;

import java.util.List;

public final class BabySizeUtils {
    public static final String CATEGORY_TYPE_TWINS_PREFIX = "twin";

    @Nullable
    public static Category getCategory(@NonNull BabySize size, @NonNull String type) {
        // A linear scan returns the first category whose type matches. TextUtils.equals tolerates
        // a null type, and no match gives null.
        for (Category category : size.getCategories()) {
            if (TextUtils.equals(category.getType(), type)) {
                return category;
            }
        }
        return null;
    }

    @Nullable
    public static Category getCategory(@NonNull List<Category> list, @NonNull String type) {
        // Same search as the BabySize overload, run over a plain list.
        for (Category category : list) {
            if (TextUtils.equals(category.getType(), type)) {
                return category;
            }
        }
        return null;
    }

    public static boolean isTwinsCategoryType(@NonNull String categoryType) {
        // Case-sensitive prefix test: "twins" matches but "Twins" does not.
        return categoryType.startsWith(CATEGORY_TYPE_TWINS_PREFIX);
    }

    public static boolean isTwinsCategory(@NonNull Category category) {
        return isTwinsCategoryType(category.getType());
    }
}
