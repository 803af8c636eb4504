/*
 * Validates only that the device is online, showing a short Toast with the given message when it
 * is not. It has no rules and no real view: its value is a shared token and its view a ViewStub,
 * so callers asking for either still get a non-null object.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.zennezo.utils.network.NetworkUtils;

public class InternetAccessVerifiable extends VerifiableField {

    public final Context appContext;
    public final ViewStub viewStub;
    public final int errorTextResId;

    public static final Object valueToken = new Object();

    public InternetAccessVerifiable(Context context, int errorTextResourceId) {
        super();
        appContext = context.getApplicationContext();
        // Just a dummy value to not break validation contract.
        viewStub = new ViewStub(context);
        this.errorTextResId = errorTextResourceId;
    }

    @Override
    public boolean validate(Context appContext) {
        // Uses the stored application context; the appContext parameter is not read.
        boolean isValid = NetworkUtils.isOnline(this.appContext);
        if (!isValid) {
            notifyFieldInvalid(errorTextResId);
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
    public void notifyFieldInvalid(@StringRes int textResId) {
        Toast.makeText(this.appContext, textResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View getView() {
        return viewStub;
    }
}
