package com.zennezo.net.commands;

import com.zennezo.content.model.articles.Image;

import java.util.Comparator;

/**
 * Orders images by priority, lowest (the primary image) first.
 */
public final class ImageComparators {

    public static final Comparator<Image> PRIORITY_COMPARATOR =
            (a, b) -> Integer.compare(a.getPriority(), b.getPriority());

    private ImageComparators() {
    }
}
