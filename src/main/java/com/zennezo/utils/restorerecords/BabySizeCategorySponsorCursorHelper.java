/*
 * Reads one sponsor row into a Tag: the name becomes the value, the type the label, the attribute
 * text the hint and the logo URL the icon, plus an enabled flag. Column indexes are looked up once
 * in the constructor, which throws if any of the five columns is missing.
 */
package com.zennezo.utils.restorerecords;

import android.database.Cursor;

import androidx.annotation.NonNull;

import models.Tag;

import cursors.CursorMapper;

public class BabySizeCategorySponsorCursorHelper implements CursorMapper {

    public static final String[] COLUMNS = {
            "cts_name",
            "cts_type",
            "cts_attr_text",
            "cts_logo_url",
            "cts_enabled"
    };

    public BabySizeCategorySponsorCursorHelper(@NonNull Cursor cursor) {
        nameColumn = cursor.getColumnIndexOrThrow("cts_name");
        typeColumn = cursor.getColumnIndexOrThrow("cts_type");
        attrTextColumn = cursor.getColumnIndexOrThrow("cts_attr_text");
        logoUrlColumn = cursor.getColumnIndexOrThrow("cts_logo_url");
        enabledColumn = cursor.getColumnIndexOrThrow("cts_enabled");
    }

    public final int nameColumn;
    public final int typeColumn;
    public final int attrTextColumn;
    public final int logoUrlColumn;
    public final int enabledColumn;

    @Override
    public final Object fromCursor(@NonNull Cursor cursor) {
        String label = null;
        Tag tag;
        tag = new Tag();
        tag.value = cursor.getString(this.nameColumn);
        tag.label = cursor.getString(this.typeColumn);
        // The attribute text and logo URL are optional and stay null when absent; name and type
        // are read without a null check.
        if (!cursor.isNull(this.attrTextColumn)) {
            label = cursor.getString(this.attrTextColumn);
        }
        tag.hint = label;
        String icon = null;
        if (!cursor.isNull(this.logoUrlColumn)) {
            icon = cursor.getString(this.logoUrlColumn);
        }
        tag.icon = icon;
        // A missing value counts as enabled
        tag.enabled = (cursor.isNull(this.enabledColumn) ? 1 : cursor.getInt(this.enabledColumn)) > 0;
        return tag;
    }
}
