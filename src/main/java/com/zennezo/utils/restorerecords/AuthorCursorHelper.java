/*
 * Turns rows of author columns into feed Author objects, writes a community Author into a
 * ContentValues with the same three columns, and hashes those column values into a key. The
 * constructor resolves the column indexes once, so each helper fits only cursors with that column
 * layout.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.feed.model.Author;

import com.zennezo.utils.CommonUtils;

import cursors.CursorMapper;

public final class AuthorCursorHelper implements CursorMapper<Author> {

    public static final String[] COLUMNS = {
        "author_guid",
        "author_name",
        "author_avatar_url"
    };

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; the context
     * is not used here.
     */
    public AuthorCursorHelper(
            @NonNull Context context,
            @NonNull Cursor cursor) {
        this.guidColumn = cursor.getColumnIndexOrThrow("author_guid");
        this.nameColumn = cursor.getColumnIndexOrThrow("author_name");
        this.avatarUrlColumn = cursor.getColumnIndexOrThrow("author_avatar_url");
    }

    /**
     * Appends the values of COLUMNS in array order and hashes the text; an absent or null value
     * appends "null", so guid "g1", name "Ann" and no avatar give "g1Annnull".
     */
    public static String computeKey(@NonNull final ContentValues cv) {
        String key;
        final StringBuilder sb = new StringBuilder();
        for (String f : COLUMNS) {
            sb.append(cv.getAsString(f));
        }
        key = CommonUtils.hashString(sb.toString());
        return key;
    }

    /**
     * An ignored user's row, in the columns fromCursor reads back.
     */
    @NonNull
    public static ContentValues toContentValues(
            @NonNull com.zennezo.content.model.community.Author author) {
        ContentValues values = new ContentValues(3);
        values.put("author_guid", author.guid);
        values.put("author_name", author.name);
        values.put("author_avatar_url", author.avatarUrl);
        return values;
    }

    public final int guidColumn;
    public final int avatarUrlColumn;
    public final int nameColumn;

    @Override
    public final Author fromCursor(@NonNull Cursor cursor) {
        String avatarUrl = null;
        Author author;
        author = new Author();
        author.role = cursor.getString(this.guidColumn);
        author.name = cursor.getString(this.nameColumn);
        // A null avatar URL stays null instead of going through getString.
        if (!cursor.isNull(this.avatarUrlColumn)) {
            avatarUrl = cursor.getString(this.avatarUrlColumn);
        }
        author.avatarUrl = avatarUrl;
        return author;
    }
}
