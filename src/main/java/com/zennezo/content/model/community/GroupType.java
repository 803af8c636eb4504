/*
 * The kinds of container a Group or Discussion can belong to. Both classes parcel a constant by
 * its name and read it back with valueOf.
 */
package com.zennezo.content.model.community;

public enum GroupType {
    BOARD,
    GROUP,
    GROUP_OLD,
    UNKNOWN
}
