/*
 * Parcelable error code with an optional message, read by the manager from a service reply bundle
 * and passed to Callback.onError. The manager also creates one itself when setTargetChild finds
 * another child already targeted.
 */
package com.zennezo.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class Error implements Parcelable {

    /**
     * All codes are negative.
     */
    public static final int ERROR_CODE_UNKNOWN = -1;

    public static final int ERROR_CODE_ACTIVITY_NOT_FINISHED = -2;

    public static final int ERROR_CODE_MISSING_ACTIVITY = -3;

    public static final int ERROR_CODE_INVALID_USER_ID = -4;

    public static final int ERROR_CODE_INVALID_CHILD_ID = -5;

    public static final int ERROR_CODE_MISSING_CALLBACK = -6;

    private final int errorCode;

    @Nullable
    private final String message;

    public Error(int errorCode, @Nullable String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected Error(Parcel in) {
        this.errorCode = in.readInt();
        this.message = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(message);
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
