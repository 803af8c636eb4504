/*
 * Contract for a builder that takes one paragraph array per slide.
 */
package com.zennezo.ui.adapter.articles;

import android.text.Spannable;

import androidx.annotation.NonNull;

public interface SlidesBuilder {
    void setSlidesParagraphs(@NonNull Spannable[][] slidesParagraphs);
}
