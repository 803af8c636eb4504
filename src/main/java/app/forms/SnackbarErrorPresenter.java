/*
 * Acts as an error display whose only check is network availability. isValid fails when the
 * context lacks internet capability and shows a fixed string resource in a short snackbar anchored
 * to the given view.
 */
package app.forms;

import app.feed.ui.StatusViews;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import android.content.Context;
import android.view.View;
import com.zennezo.utils.network.NetworkUtils;

public final class SnackbarErrorPresenter extends InputErrorDisplay {
    /**
     * Shared sentinel returned as the value, because there is no input to read.
     */
    public static final Object EMPTY_VALUE = new Object();
    public final Context appContext;
    public final int messageResId = 2132017762;
    public final View anchor;
    public final int duration = BaseTransientBottomBar.LENGTH_SHORT;

    public SnackbarErrorPresenter(View view) {
        appContext = view.getContext().getApplicationContext();
        anchor = view;
    }

    @Override
    public Object getValue() {
        return EMPTY_VALUE;
    }

    @Override
    public View getView() {
        return anchor;
    }

    @Override
    public void showErrorRes(int stringRes) {
        showError(appContext.getText(stringRes));
    }

    @Override
    public void showError(CharSequence message) {
        if (message == null) {
            // A null message becomes an empty snackbar.
            message = "";
        }
        StatusViews.createSnackbar(anchor, message, duration, 1).show();
    }

    @Override
    public void clearError() {
    }

    @Override
    public boolean isValid(Context appContext) {
        // Uses the context passed in, not the stored application context.
        if (!NetworkUtils.hasInternetCapability(appContext)) {
            showErrorRes(messageResId);
            return false;
        }
        return true;
    }
}
