/*
 * Defines integer codes for content types and templates, plus IntDef annotations that limit int
 * parameters and returns to those codes. Each type code carries its template in the high 16 bits,
 * so masking a type with MASK_TEMPLATE gives its template. For example, TYPE_VIDEO 0x20001 &
 * 0xFFFF0000 is 0x20000, which is TEMPLATE_VIDEO.
 */
package com.zennezo.content.model.articles;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ContentType {

    /**
     * The first three type codes share the high bits 0x1, so all three mask to TEMPLATE_ARTICLE
     * 0x10000, which is written out directly rather than derived.
     */
    public static final int TYPE_ARTICLE = 0x10001;
    public static final int TYPE_BLOG = 0x10002;
    public static final int TYPE_ASK_HEIDI = 0x10004;
    public static final int TYPE_VIDEO = 0x20001;
    public static final int TYPE_SLIDESHOW = 0x30001;
    public static final int TYPE_WEEK_BY_WEEK = 0x40001;
    /**
     * This masks to 0x40000, the same value as TEMPLATE_WEEK_BY_WEEK, so month-by-month has no
     * template of its own.
     */
    public static final int TYPE_MONTH_BY_MONTH = 0x40002;
    public static final int TYPE_PRODUCT_ROUNDUP = 0x50001;
    public static final int TYPE_SUBLANDING = 0x60001;
    public static final int TYPE_SUBLANDING_2_0 = 0x70001;

    public static final int UNKNOWN = 0;
    public static final int TEMPLATE_ARTICLE = 0x10000;
    /**
     * These constants refer to MASK_TEMPLATE, which is declared below. The qualified name lets the
     * forward reference compile, and the values remain compile-time constants.
     */
    public static final int TEMPLATE_VIDEO = TYPE_VIDEO & ContentType.MASK_TEMPLATE;
    public static final int TEMPLATE_SLIDESHOW = TYPE_SLIDESHOW & ContentType.MASK_TEMPLATE;
    public static final int TEMPLATE_WEEK_BY_WEEK = TYPE_WEEK_BY_WEEK & ContentType.MASK_TEMPLATE;
    public static final int TEMPLATE_PRODUCT_ROUNDUP = TYPE_PRODUCT_ROUNDUP & ContentType.MASK_TEMPLATE;
    public static final int TEMPLATE_SUBLANDING = TYPE_SUBLANDING & ContentType.MASK_TEMPLATE;
    public static final int TEMPLATE_SUBLANDING_2_0 = TYPE_SUBLANDING_2_0 & ContentType.MASK_TEMPLATE;

    public static final int MASK_TEMPLATE = 0xFFFF0000;

    @IntDef(
        {
            TYPE_ARTICLE, TYPE_ASK_HEIDI, TYPE_BLOG, TYPE_VIDEO,
            TYPE_SLIDESHOW, TYPE_WEEK_BY_WEEK, TYPE_MONTH_BY_MONTH, TYPE_PRODUCT_ROUNDUP,
            TYPE_SUBLANDING, TYPE_SUBLANDING_2_0, UNKNOWN
        }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @IntDef(
        {
            TEMPLATE_ARTICLE, TEMPLATE_VIDEO, TEMPLATE_SLIDESHOW,
            TEMPLATE_WEEK_BY_WEEK, TEMPLATE_PRODUCT_ROUNDUP, TEMPLATE_SUBLANDING,
            TEMPLATE_SUBLANDING_2_0, UNKNOWN
        }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface Template {
    }
}
