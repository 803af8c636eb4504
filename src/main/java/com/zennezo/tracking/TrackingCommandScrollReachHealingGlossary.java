/*
 * Healing-feed scroll-reach command for a glossary term. The term is passed to the manager
 * alongside the base class's screen name and also forms the id.
 */
package com.zennezo.tracking;

import android.content.Context;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachHealingGlossary extends TrackingCommandHealingScrollReach {
    public final String glossaryTerm;

    public TrackingCommandScrollReachHealingGlossary(NativeArticle article, String glossaryTerm) {
        super(article);
        this.glossaryTerm = glossaryTerm;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        manager.trackScrollReachHealingGlossary(getScreen(), glossaryTerm);
    }

    @Override
    public String getId() {
        // Example: term "scar" gives "glossary:scar". A null term gives "glossary:null".
        return "glossary:" + glossaryTerm;
    }
}
