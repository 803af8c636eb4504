/*
 * Tells a screen where to show loading progress: nowhere, at the top, at the bottom, or over the
 * whole page. The IntDef limits setProgressType to these four values, checked at lint time only,
 * and the values are not combinable flags.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PageProgressClient {

    @IntDef(value = {
            PageProgressClient.PROGRESS_NONE,
            PageProgressClient.PROGRESS_TOP,
            PageProgressClient.PROGRESS_BOTTOM,
            PageProgressClient.PROGRESS_GLOBAL},
            flag = false)
    @Retention(RetentionPolicy.SOURCE)
    @interface ProgressType {
    }

    int PROGRESS_NONE = 0;
    int PROGRESS_TOP = 1;
    int PROGRESS_BOTTOM = 2;
    int PROGRESS_GLOBAL = 3;

    void setProgressType(@ProgressType int progressType);
}
