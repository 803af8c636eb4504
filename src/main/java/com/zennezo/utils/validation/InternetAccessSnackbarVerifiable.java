/*
 * Validates only that the device is online, using the context, error text and view held by
 * ViewVerifiable, and reports failure through the inherited notifyFieldInvalid. Success notifies
 * nothing.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.utils.network.NetworkUtils;

public class InternetAccessSnackbarVerifiable extends ViewVerifiable {

    /**
     * One shared object is returned as the field value, because there is no user input to report.
     */
    public static final Object valueToken = new Object();

    public InternetAccessSnackbarVerifiable(@NonNull View view, @StringRes int errTextResId, int duration) {
        super(errTextResId, view, duration);
    }

    public InternetAccessSnackbarVerifiable(@NonNull View view, @StringRes int errTextResId) {
        // Passes -1 on as the duration.
        this(view, errTextResId, -1);
    }

    @Override
    public boolean validate(Context appContext) {
        // Checks with the inherited mContext; the appContext argument is not read.
        boolean isValid = NetworkUtils.isOnline(mContext);
        if (!isValid) {
            notifyFieldInvalid(mErrTextResId);
        }
        return isValid;
    }

    @Override
    public Object getFieldValue() {
        return valueToken;
    }

    @Override
    public void notifyFieldValid(@StringRes int errTextResId) {
    }

    @Override
    public View getView() {
        return mRoot;
    }
}
