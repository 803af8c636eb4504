package com.zennezo.utils.validation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

/**
 * A field without an input of its own that reports a failed check as a snackbar on a screen's
 * view; the duration is a Snackbar duration (-1 short, 0 long, -2 until dismissed).
 */
public abstract class ViewVerifiable extends VerifiableField {

    protected final View mRoot;
    protected final Context mContext;
    @StringRes
    protected final int mErrTextResId;
    protected final int mDuration;

    public ViewVerifiable(@StringRes int errTextResId, @NonNull View view, int duration) {
        super();
        mErrTextResId = errTextResId;
        mRoot = view;
        mContext = view.getContext();
        mDuration = duration;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {
        Snackbar.make(mRoot, ruleResId, mDuration).show();
    }
}
