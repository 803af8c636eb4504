/*
 * TTC scroll-reach command for a glossary term. The article and conception method go to
 * TrackingCommandTTCScrollReach. execute sends the term and the conception method. Both the
 * article and the term may be null.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachTTCGlossary extends TrackingCommandTTCScrollReach {
    public final String glossaryTerm;

    public TrackingCommandScrollReachTTCGlossary(@Nullable NativeArticle article,
                                                 int conceptionMethod,
                                                 @Nullable String glossaryTerm) {
        super(article, conceptionMethod);
        this.glossaryTerm = glossaryTerm;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // The term comes first and the conception method second. The article is not sent.
        manager.trackScrollReachTTCGlossary(glossaryTerm, getConceptionMethod());
    }

    @Override
    public String getId() {
        // Example: term "ovulation" gives "glossary:ovulation". A null term gives "glossary:null".
        return "glossary:" + glossaryTerm;
    }
}
