/*
 * Settings row with a switch that turns a newsletter or subscription preference on or off.
 * onCheckedChanged reaches the hosting EmailPreferencesFragment through the callback holder chain
 * and builds a NewsletterSubscribeCommand or SubscriptionCommand according to category. It then
 * flips the stored value, refreshes the row and runs the command. With no internet, or when the
 * auth state does not allow syncing, the switch is set back and no command is built.
 */
package app.feed.ui;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.SettingItem;
import app.adapter2.CallbackHolder;
import app.community.AccountFeed;
import app.community.NewsletterSubscribeCommand;
import app.community.SubscriptionCommand;
import app.delegate2.ViewCallbacks;
import app.feed.model.AccountSettings;
import app.feed.model.Report;
import com.zennezo.consent.inappconsent.snapshot.SnapshotItem;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.error.MappingUtils;
import com.zennezo.R;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.EmailPreferencesFragment;
import com.zennezo.ui.view.SwitchCompat;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import com.zennezo.utils.network.NetworkUtils;

public final class SwitchItemHolder extends RecyclerView.ViewHolder
        implements CompoundButton.OnCheckedChangeListener {
    public final ViewCallbacks callbacks;

    public final TextView titleView;
    public final SwitchCompat toggle;
    /**
     * 1 selects the newsletter command and 0 the subscription command; any other value makes
     * onCheckedChanged throw once it gets as far as building a command.
     */
    public int category;

    public SettingItem item;

    public SwitchItemHolder(View itemView, ViewCallbacks callbacks) {
        super(itemView);
        this.callbacks = callbacks;

        this.titleView = itemView.findViewById(android.R.id.text1);
        this.toggle = itemView.findViewById(R.id.switcher);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // A null value means the row has no boolean state, so the switch change is ignored.
        boolean isShown = item.getValue() == null;
        if (isShown) {
            return;
        }
        int pos = getBindingAdapterPosition();
        CallbackHolder hl = (CallbackHolder) callbacks.target;
        FragmentCallbackHolder dl = hl.clickListener;
        // Both a fragment callback and a bound position are required, because the position is
        // later passed to notifyItemChanged.
        if (dl == null || pos == RecyclerView.NO_POSITION) {
            return;
        }
        Context context = v.getContext();
        if (NetworkUtils.hasInternetCapability(context)) {
            EmailPreferencesFragment f = (EmailPreferencesFragment) dl.target;
            AccountSettings settings = f.presenter.getAuthState();
            // When this check fails, the switch is reverted and executeRequest(1, 0, null) is
            // called on the fragment instead of sending a command.
            if (settings.shouldSync(1)) {
                ConsentSnapshot consents = new ConsentSnapshot();

                Account account = settings.account;
                final AccountFeed feed;
                switch (category) {
                    case 1: {
                        // The unsubscribe message is added to the snapshot only when the stored
                        // value is false; its id list holds the item subtitle.
                        if (!item.getValue()) {
                            ArrayList<String> actions = new ArrayList<>();
                            actions.add(f.getString(
                                    R.string.unsubscribe_article_msg, item.getTitle()));
                            ArrayList<String> ids = new ArrayList<>();
                            ids.add(item.getSubtitle());
                            SnapshotItem info = new SnapshotItem(0, ids, actions);
                            consents.add(info);
                        }
                        Report o = (Report) item.getData();
                        // A new Report is filled from the stored one, so the item's own data
                        // object stays unchanged; enabled is set to the inverse of the stored
                        // value.
                        Report i = new Report(o.type);
                        i.label = o.label;
                        i.note = o.note;
                        i.enabled = !item.getValue();
                        NewsletterSubscribeCommand newsletterTask =
                                new NewsletterSubscribeCommand(account, i);
                        feed = newsletterTask;
                        newsletterTask.consents = consents;
                        break;
                    }

                    case 0: {
                        if (!item.getValue()) {
                            ArrayList<String> actions = new ArrayList<>();
                            String title = item.getTitle();
                            int k = title.lastIndexOf(":");
                            // With no ':' in the title, lastIndexOf returns -1 and Math.max clamps
                            // it to 0, so a title such as "Weekly" is used whole.
                            title = title.substring(Math.max(k, 0));
                            actions.add(f.getString(
                                R.string.unsubscribe_article_msg, title));
                            ArrayList<String> ids = new ArrayList<>();
                            ids.add(item.getSubtitle());
                            SnapshotItem info = new SnapshotItem(0, ids, actions);
                            consents.add(info);
                        }
                        // The last argument is 1 when the stored value is false and 0 when it is
                        // true.
                        SubscriptionCommand subsTask = new SubscriptionCommand(account,
                                settings.token,
                                item.getTitle(),
                                !item.getValue() ? 1 : 0);
                        feed = subsTask;
                        subsTask.consents = consents;
                        subsTask.userKey = "Settings";
                        subsTask.userValue = "Settings";
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException(MappingUtils
                                .concatIntAndString(category,
                                        "Category is not supported: "));
                    }
                }
                // Toggle the state
                Boolean newState = item.getValue();
                // The stored value is flipped only after the command has captured the old value,
                // and before the adapter redraws the row at pos.
                if (newState != null) {
                    item.setValue(!newState);
                }
                // Refresh the item
                RecyclerView.Adapter<?> adapter = f.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
                // The command runs last, after the row already shows the new state.
                feed.execute(context, EmailPreferencesFragment.USER_EMAIL_PREF_ACTION);
            } else {
                // Restore the previous state of the toggle
                v.setChecked(!isChecked);
                f.executeRequest(1, 0, null);
            }
        } else {
            // Offline, the switch is set back to its previous position and a toast says the
            // network is unavailable.
            v.setChecked(!isChecked);
            CommonUtils.showToast(R.string.msg_network_is_not_available, context);
        }
    }
}
