/*
 * Fixed set of three content categories, in declaration order.
 */
package com.zennezo.ui;

public enum ContentCategory {
    PREGNANCY,
    PARENTING,
    TTC
}
