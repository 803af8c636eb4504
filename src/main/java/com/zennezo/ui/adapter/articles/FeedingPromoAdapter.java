/*
 * Contract for an adapter that accepts an integer user state through one setter.
 */
package com.zennezo.ui.adapter.articles;

public interface FeedingPromoAdapter {
    void setUserState(int state);
}
