/*
 * Defines the two outcomes of a command and static helpers that read and write them, along with
 * related details, in a result Bundle. setStatus stores the constant's name and a status code
 * together. getStatus turns the stored name back into a constant and falls back to ERROR when it
 * is missing or unknown. Message and custom error code are optional extras, set and read
 * independently of the status, and a missing custom code reads as NO_ERROR_CODE.
 */
package com.zennezo.net;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A statuses of tasks submitted to {@link ExecutorService}. Specifies following auxiliary attributes:
 * <ul>
 * <li>System error code {@link #EXTRA_STATUS_CODE}
 * <li>Server response message {@link #EXTRA_MESSAGE}
 * <li>Custom error code {@link #EXTRA_CUSTOM_ERROR_CODE}
 * <li>Custom exception {@link #EXTRA_EXCEPTION_SERIALIZABLE}
 * </ul>
 *
 */
public enum Status {
    SUCCESS,
    ERROR;

    /**
     * Returned by getCustomErrorCode when no custom code was stored, so that zero and negative
     * codes stay usable.
     */
    public static final int NO_ERROR_CODE = Integer.MIN_VALUE;

    public static final String CLASS_NAME = Status.class.getName();
    /**
     * These keys are used both to write and to read the bundle, so renaming one breaks bundles
     * built with the old key.
     */
    public static final String EXTRA_STATUS = CLASS_NAME + "EXTRA_STATUS";
    public static final String EXTRA_STATUS_CODE = CLASS_NAME + "EXTRA_STATUS_CODE";
    public static final String EXTRA_CUSTOM_ERROR_CODE = CLASS_NAME + "EXTRA_CUSTOM_ERROR_CODE";
    public static final String EXTRA_MESSAGE = CLASS_NAME + "EXTRA_MESSAGE";
    public static final String EXTRA_EXCEPTION_SERIALIZABLE = CLASS_NAME + ".EXTRA_EXCEPTION_SERIALIZABLE";

    public static final int SC_ALREADY_RUNNING = -101;

    /**
     * A bundle without the extra yields NO_ERROR_CODE.
     */
    public static int getCustomErrorCode(@NonNull Bundle bundle) {
        return bundle.getInt(EXTRA_CUSTOM_ERROR_CODE, NO_ERROR_CODE);
    }

    public static String getMessage(@NonNull Bundle bundle) {
        return bundle.getString(EXTRA_MESSAGE);
    }

    /**
     * Defaults to ERROR. "SUCCESS" yields SUCCESS, while a missing key or an unknown name such as
     * "DONE", which makes valueOf throw, yields ERROR.
     */
    public static Status getStatus(@NonNull Bundle bundle) {
        final String statusStr = bundle.getString(EXTRA_STATUS);
        Status status = ERROR;
        if (statusStr != null) {
            try {
                status = Status.valueOf(statusStr);
            } catch (Exception e) {
                new StringBuilder().append("Unsupported status ").append(statusStr);
            }
        }
        return status;
    }

    /**
     * A bundle without the code yields 0, which cannot be told apart from a stored 0.
     */
    public static int getStatusCode(@NonNull Bundle bundle) {
        return bundle.getInt(EXTRA_STATUS_CODE);
    }

    public static void setCustomErrorCode(@NonNull Bundle bundle, int customErrorCode) {
        bundle.putInt(EXTRA_CUSTOM_ERROR_CODE, customErrorCode);
    }

    public static void setMessage(@NonNull Bundle bundle, String message) {
        bundle.putString(EXTRA_MESSAGE, message);
    }

    /**
     * An instance method, called on the constant to store, as in Status.ERROR.setStatus(result,
     * 500). It overwrites any earlier status and code in the bundle.
     */
    public void setStatus(@NonNull Bundle bundle, int statusCode) {
        bundle.putString(EXTRA_STATUS, name());
        bundle.putInt(EXTRA_STATUS_CODE, statusCode);
    }
}
