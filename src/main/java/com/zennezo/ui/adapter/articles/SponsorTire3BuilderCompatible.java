/*
 * A single boolean query, isSponsorTire3Allowed, for builders that implement it.
 */
package com.zennezo.ui.adapter.articles;

public interface SponsorTire3BuilderCompatible {
    boolean isSponsorTire3Allowed();
}
