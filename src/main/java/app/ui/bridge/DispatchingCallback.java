package app.ui.bridge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.os.BundleCompat;

import app.consent.util.IntentActions;
import com.zennezo.ui.AccountUserDataLoader;
import com.zennezo.ui.PostalAddressPromptActivity;
import com.zennezo.ui.SettingsCreateAccountActivity;
import com.zennezo.ui.TokenExtractorActivity;
import com.zennezo.ui.feeding.BaseFeedingEditFragment;
import com.zennezo.ui.feeding.DateTimeChangeListener;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.utils.Outcome;

/**
 * One callback object per (target, kind); the kind picks the role it plays for its target.
 * <ul>
 * <li>1: JsBridge's callback, read back through {@link #target}.</li>
 * <li>14: FilterMenuController's list listener; the dropdown rows read the controller through
 * {@link #target}.</li>
 * <li>19 (PostalAddressPromptActivity) and 21 (SettingsCreateAccountActivity): the expandable
 * state their fragments set while they work, shown as the activity's progress view.</li>
 * <li>23: TokenExtractorActivity's loader 0, which fetches the picked account's token and replies
 * to the authenticator.</li>
 * <li>24: BaseFeedingEditFragment's date/time listener, which re-evaluates the save button.</li>
 * </ul>
 * A role asked of a kind that does not play it throws.
 */
public final class DispatchingCallback implements ExpandableState, DateTimeChangeListener, o0.a_2 {
    public final Object target;
    public final int kind;

    public DispatchingCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * The progress view of the kind's activity; absent views count as collapsed.
     */
    private View progressView() {
        switch (kind) {
            case 19:
                return ((PostalAddressPromptActivity) target).progressView;
            case 21:
                return ((SettingsCreateAccountActivity) target).mProgressView;
            default:
                throw new UnsupportedOperationException("No expandable state for kind " + kind);
        }
    }

    @Override
    public boolean isExpanded() {
        View progress = progressView();
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setExpanded(boolean expanded) {
        View progress = progressView();
        if (progress != null) {
            progress.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The picker has already written the new time into the session; only an existing session can
     * have unsaved changes, as in bindSession.
     */
    private void onSessionTimeChanged() {
        if (kind != 24) {
            throw new UnsupportedOperationException("No date listener for kind " + kind);
        }
        BaseFeedingEditFragment fragment = (BaseFeedingEditFragment) target;
        fragment.updateSaveEnabled(fragment.session != null);
    }

    @Override
    public void onDateSet() {
        onSessionTimeChanged();
    }

    @Override
    public void onTimeSet() {
        onSessionTimeChanged();
    }

    @Override
    public p0.e_2 onCreateLoader(int id, Bundle args) {
        if (kind == 23 && id == 0) {
            TokenExtractorActivity activity = (TokenExtractorActivity) target;
            Account account = BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class);
            Intent picked = BundleCompat.getParcelable(args, AccountManager.KEY_INTENT, Intent.class);
            return new AccountUserDataLoader(activity, account, activity.authSource, picked);
        }
        throw new IllegalArgumentException("Unsupported loader id=" + id + " kind=" + kind);
    }

    @Override
    public void onLoadFinished(p0.e_2 loader, Object data) {
        if (kind != 23) {
            throw new UnsupportedOperationException("No loader for kind " + kind);
        }
        TokenExtractorActivity activity = (TokenExtractorActivity) target;
        Outcome outcome = (Outcome) data;
        String token = outcome.exception == null ? (String) outcome.value : null;
        // Without a token, finish replies "canceled" to the authenticator.
        if (!TextUtils.isEmpty(token)) {
            Account account = ((AccountUserDataLoader) loader).account;
            Bundle result = new Bundle(3);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            activity.result = result;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtras(result));
        }
        activity.finish();
    }

    @Override
    public void onLoaderReset(p0.e_2 loader) {
    }
}
