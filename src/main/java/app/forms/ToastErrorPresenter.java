/*
 * Performs a network-availability check in the shape of an error display, reporting failure with a
 * short toast on the application context.
 */
package app.forms;


import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;
import com.zennezo.utils.network.NetworkUtils;

public final class ToastErrorPresenter extends InputErrorDisplay {
    /**
     * Sentinel value, because there is no user input.
     */
    public static final Object EMPTY_VALUE = new Object();
    public final Context appContext;
    public final ViewStub stub;
    public final int messageResId;

    public ToastErrorPresenter(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // A ViewStub built only to be returned by getView.
        stub = new ViewStub(appContext);
        this.messageResId = 2132017762;
    }

    @Override
    public Object getValue() {
        return EMPTY_VALUE;
    }

    @Override
    public View getView() {
        return stub;
    }

    @Override
    public void showErrorRes(int stringRes) {
        showError(appContext.getString(stringRes));
    }

    @Override
    public void showError(CharSequence message) {
        // A null message is shown as an empty toast.
        if (message == null) {
            message = "";
        }
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearError() {
    }

    @Override
    public boolean isValid(Context appContext) {
        // Checks the stored application context and ignores the argument, unlike the snackbar
        // variant.
        if (!NetworkUtils.hasInternetCapability(this.appContext)) {
            showErrorRes(messageResId);
            return false;
        }
        return true;
    }
}
