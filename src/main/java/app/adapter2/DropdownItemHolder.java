/*
 * Row holder for a dropdown whose click behaviour is picked by clickMode. Each handled mode first
 * dismisses the popup of the FilterMenuController held as the callback's target, then acts on the
 * MainActivity reached through that controller's callbacks. Modes 0, 1 and 3 log the tapped row's
 * text and then open profile, account or privacy settings respectively. Mode 2 logs nothing and
 * shows an error dialog, and any other clickMode makes a click do nothing.
 */
package app.adapter2;

import com.qualalia.view.R;
import app.account.AuthFlow;
import app.consent2.CommonUtils;
import app.ui.bridge.DispatchingCallback;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.FilterMenuController;
import com.zennezo.ui.MainActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A row of the mode dropdown; the click mode selects the action taken on click.
 */
public final class DropdownItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final TextView label;
    public final DispatchingCallback menuOwner;
    /**
     * Read on each click rather than at construction, so it can be changed when the row is
     * rebound; only 0 to 3 do anything.
     */
    public long clickMode;

    public DropdownItemHolder(View view, DispatchingCallback listener) {
        super(view);
        label = view.findViewById(android.R.id.text1);
        menuOwner = listener;
        // The holder listens on its own item view, so onClick's v is that root view.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        long mode = clickMode;
        DispatchingCallback owner = menuOwner;
        if (mode == 0L) {
            FilterMenuController pm = (FilterMenuController) owner.target;
            pm.dismissPopup(false);
            androidx.core.view.e_2 l = pm.callbacks;
            // v is the item view, so this cast requires the row's root view to be a TextView.
            String label = ((TextView) v).getText().toString();
            MainActivity c = (MainActivity) l.b;
            MainActivity.trackNotificationClick(c, label);
            c.requestProfileSettings("mode_dropdown");
        } else if (mode == 1L) {
            FilterMenuController pm = (FilterMenuController) owner.target;
            pm.dismissPopup(false);
            androidx.core.view.e_2 l = pm.callbacks;
            String label = ((TextView) v).getText().toString();
            MainActivity c = (MainActivity) l.b;
            MainActivity.trackNotificationClick(c, label);
            c.requestAccountSettings("mode_dropdown");
        } else if (mode == 2L) {
            FilterMenuController pm = (FilterMenuController) owner.target;
            pm.dismissPopup(false);
            MainActivity c = (MainActivity) pm.callbacks.b;
            FragmentManager fm = c.getSupportFragmentManager();
            String tag = MainActivity.DISABLE_HEALING_MODE_EXTRA;
            // Showing the dialog only when no fragment carries this tag keeps repeated taps from
            // stacking dialogs.
            if (fm.findFragmentByTag(tag) == null) {
                CommonUtils.newErrorDialog(c)
                        .show(fm, tag);
            }
        } else if (mode == 3L) {
            FilterMenuController pm = (FilterMenuController) owner.target;
            pm.dismissPopup(false);
            androidx.core.view.e_2 l = pm.callbacks;
            String label = ((TextView) v).getText().toString();
            MainActivity c = (MainActivity) l.b;
            MainActivity.trackNotificationClick(c, label);
            AuthFlow authFlow = c.profileController.authFlow;
            // When shouldSync(1) is false, settings are not opened now; the placement travels in a
            // one-entry Bundle with the auth request instead.
            if (authFlow.getAuthState().shouldSync(1)) {
                c.openPrivacySettings("mode_dropdown");
            } else {
                Bundle data = new Bundle(1);
                data.putString(MainActivity.PLACEMENT_EXTRA, "mode_dropdown");
                // 49378 is routed to openPrivacySettings when the auth result comes back.
                authFlow.requestAuth(49378, 0, data);
            }
        }
    }
}
