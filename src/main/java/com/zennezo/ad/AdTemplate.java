/*
 * The two native ad template kinds an ad position can accept.
 */
package com.zennezo.ad;

public enum AdTemplate {
    CUSTOM_TEMPLATE,
    UNIFIED
}
