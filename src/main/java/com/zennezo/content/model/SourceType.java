/*
 * Names two kinds of source, CURATED and RECOMMENDED, with no data attached.
 */
package com.zennezo.content.model;

public enum SourceType {

    CURATED,
    RECOMMENDED;
}
