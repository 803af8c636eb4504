/*
 * Deletes rows through a content provider using a caller-supplied uri, where clause and selection
 * arguments, and reports the deleted row count and a status in the result Bundle. Instances are
 * parcelable and compare by value, with the selection arguments compared element by element, so
 * two commands describing the same deletion are equal and hash alike.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class DeleteCommand extends ServiceCommand {

    public static final Parcelable.Creator<DeleteCommand> CREATOR = new Parcelable.Creator<DeleteCommand>() {
        @Override
        public DeleteCommand createFromParcel(Parcel source) {
            return new DeleteCommand(source);
        }

        @Override
        public DeleteCommand[] newArray(int size) {
            return new DeleteCommand[size];
        }
    };

    /**
     * The key is built from the class name, for example
     * "com.zennezo.content.commands.DeleteCommand.DELETED_COUNT".
     */
    public final static String DELETED_COUNT_KEY = DeleteCommand.class.getName()
            .concat(".DELETED_COUNT");

    /**
     * where and selectionArgs may be null and are passed unchanged to ContentResolver.delete.
     */
    public final Uri uri;
    public final String where;
    public final String[] selectionArgs;

    public DeleteCommand(@NonNull Uri uri, @Nullable String where, @Nullable String[] selectionArgs) {
        this.uri = uri;
        this.where = where;
        this.selectionArgs = selectionArgs;
    }

    /**
     * Reads uri, where and selectionArgs in the order writeToParcel writes them.
     */
    public DeleteCommand(Parcel source) {
        uri = source.readParcelable(Uri.class.getClassLoader());
        where = source.readString();
        selectionArgs = source.createStringArray();
    }

    public Uri getUri() {
        return uri;
    }

    public String getWhere() {
        return where;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, so a run that ended in the error branch
     * reads as zero deleted rows.
     */
    public static int getDeletedCount(Bundle result) {
        return result.getInt(DELETED_COUNT_KEY);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the selection arguments by content, matching the Arrays.equals
        // check in equals; a null array hashes to 0.
        int result = ObjectsCompat.hash(uri, where);
        result = 31 * result + Arrays.hashCode(selectionArgs);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        DeleteCommand command = (DeleteCommand)obj;

        return ObjectsCompat.equals(this.uri, command.uri)
                && ObjectsCompat.equals(this.where, command.where)
                && Arrays.equals(this.selectionArgs, command.selectionArgs);
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();

        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            // Returns the number of rows the provider removed; zero is still reported as success.
            int deletedCount = contentResolver.delete(uri, where, selectionArgs);
            result.putInt(DELETED_COUNT_KEY, deletedCount);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } catch (NullPointerException e) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_BAD_REQUEST);
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(where);
        dest.writeStringArray(selectionArgs);
    }
}
