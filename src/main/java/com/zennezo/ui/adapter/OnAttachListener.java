/*
 * NativeArticleRecommendedProductsAdapter calls onAttach after a holder's view attaches and
 * onDetach after it detaches.
 */
package com.zennezo.ui.adapter;

public interface OnAttachListener {
    void onAttach();

    void onDetach();
}
