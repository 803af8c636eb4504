package com.zennezo.html;

import org.ccil.cowan.tagsoup.ElementType;
import org.ccil.cowan.tagsoup.HTMLSchema;

/**
 * TagSoup's HTML schema, except that paragraphs, headings and list items may hold block elements
 * (lists, images, other paragraphs). TagSoup then hands such nested blocks on as they are written
 * instead of closing the outer element first; HtmlTagsParser splits the outer block around them.
 */
public class HTMLSchemaWithNestedBlocks extends HTMLSchema {

    private static final String[] BLOCK_HOLDERS = {"p", "h1", "h2", "h3", "h4", "h5", "h6", "li"};

    public HTMLSchemaWithNestedBlocks() {
        for (String name : BLOCK_HOLDERS) {
            ElementType type = getElementType(name);
            type.setModel(type.model() | M_BLOCK | M_INLINE | M_PCDATA);
        }
    }
}
