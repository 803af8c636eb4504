// Stand-in for the renamed shared class n_2 (the appcompat library holds no such class): one object
// per (target, kind), the kind picking the role it plays for the screen that creates it. The target
// is kept in b, which the screens' adapters and holders read back (kinds 26 and 28).
// Roles written so far:
//   14 (LoginActivity), 15 (RegisterActivity): the expandable state that the screen's fragments set
//   while they work, shown as the activity's progress view (android.R.id.progress).
//   17 (SettingsCreateAccountActivity): loader 0, the account's user status (AccountStatusCallbacks).
//   19 (UpdateAvatarActivity): loader 0, the avatars to choose from (AvatarCallbacks).
//   29 (BabySizeComparisonLegacyFragment): the size carousel's active-item listener, set on the
//   screen's ActiveItemScrollHelper; the screen selects the centred item (its own listener methods).
// The other kinds' roles (loader callbacks, promo and banner listeners, the consent SDK's UI reader)
// are not written yet; a kind asked for a role it does not play throws. The loader-callback kinds
// (11/16/17/19/21/23) are androidx's LoaderCallbacks, for androidx's LoaderManager.
package androidx.appcompat.view.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ui.ActiveItemScrollHelper;
import com.zennezo.ui.fragment.ExpandableState;

public final class n_2 implements ExpandableState, LoaderManager.LoaderCallbacks<Object>,
        ActiveItemScrollHelper.OnActiveItemChangedListener {
    public final Object b;
    public final int kind;

    public n_2(Object target, int kind) {
        this.b = target;
        this.kind = kind;
    }

    /**
     * The progress view of the kind's activity; an activity without one counts as collapsed.
     */
    private View progressView() {
        switch (kind) {
            case 14:
            case 15:
                return ((Activity) b).findViewById(android.R.id.progress);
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

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (kind == 19 && id == 0) {
            return com.zennezo.ui.AvatarCallbacks.createListLoader((com.zennezo.ui.UpdateAvatarActivity) b);
        }
        if (kind == 17 && id == 0) {
            return com.zennezo.ui.AccountStatusCallbacks.createLoader((com.zennezo.ui.SettingsCreateAccountActivity) b, args);
        }
        throw new UnsupportedOperationException("No loader " + id + " for kind " + kind);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (kind == 19) {
            com.zennezo.ui.AvatarCallbacks.onListLoaded((com.zennezo.ui.UpdateAvatarActivity) b, (com.zennezo.utils.Outcome) data);
            return;
        }
        if (kind == 17) {
            com.zennezo.ui.AccountStatusCallbacks.onStatusLoaded((com.zennezo.ui.SettingsCreateAccountActivity) b, (com.zennezo.utils.Outcome) data);
            return;
        }
        throw new UnsupportedOperationException("No loader for kind " + kind);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private ActiveItemScrollHelper.OnActiveItemChangedListener activeItemListener() {
        if (kind != 29) {
            throw new UnsupportedOperationException("No active-item role for kind " + kind);
        }
        return (ActiveItemScrollHelper.OnActiveItemChangedListener) b;
    }

    @Override
    public void onActiveItemPositionChanged(int position) {
        activeItemListener().onActiveItemPositionChanged(position);
    }

    @Override
    public void onActiveItemCentered() {
        activeItemListener().onActiveItemCentered();
    }
}
