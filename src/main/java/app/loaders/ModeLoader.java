/*
 * Runs one of three commands, chosen by an int mode fixed at construction, and turns the command's
 * result bundle into an Outcome. createCommand and parseSuccess switch on the same mode. Mode 0
 * pairs AllListsCommand with list parsing, mode 1 pairs AvatarsCommand with the avatar string
 * list, and every other value pairs AddressCommand with the address pair.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import app.adapter2.LabelKey;
import app.adapter2.MapSettingItem;
import app.ads2.EntryList;
import app.ads2.Profile;
import app.bridge.status.ResultStatus;
import app.community.AddressCommand;
import app.community.AllListsCommand;
import app.community.AvatarsCommand;
import app.community.JobSchedulingCommand;
import app.community.StringPair;
import app.helpers.AppHelpers;

import com.zennezo.R;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModeLoader extends CommandLoader {
    public final static int DEFAULT_MODE = 0;

    public final int mode;

    public ModeLoader(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (mode) {
            // Any mode other than 0 or 1, negative values included, falls back to the address
            // command.
            default: {
                return new AddressCommand();
            }
            case 0: {
                // The cast fixes the null argument's type as Account.
                return new AllListsCommand((Account) null);
            }
            case 1: {
                return new AvatarsCommand();
            }
        }
    }

    @Override
    public final Outcome<Object> parseSuccess(Bundle result) {
        switch (mode) {
            default: {
                // There is no null check here, so a bundle without the address still yields a
                // success Outcome holding null.
                StringPair address = AppHelpers.getParcelableCompat(result,
                        AddressCommand.ADDRESS_KEY, StringPair.class);
                return new Outcome<>(address);
            }
            case 1: {
                Outcome<Object> outcome;
                ArrayList<String> data = result.getStringArrayList(AvatarsCommand.EXTRA_AVATARS);
                // A missing avatar list becomes a failure Outcome built from the status code and
                // message the command left in the bundle.
                if (data != null) {
                    outcome = new Outcome<>(data);
                } else {
                    String message = result.getString(ResultStatus.MESSAGE_KEY);
                    int resultCode = result.getInt(ResultStatus.STATUS_CODE_KEY);
                    Exception e = new Exception(message);
                    outcome = new Outcome<>(resultCode, e, message);
                }
                return outcome;
            }
            case 0: {
                EntryList all =
                        AppHelpers.getParcelableCompat(result, AllListsCommand.DATA_KEY,
                                EntryList.class);
                Profile[] entries = all.entries;
                ArrayList<MapSettingItem> l = new ArrayList<>(entries.length);
                for (Profile p : entries) {
                    l.add(new MapSettingItem(p));
                }
                Resources rs = getContext().getResources();
                String label = rs.getString(R.string.settings_alerts_grid_title);
                // All items go under one LabelKey with id 0 and the localized title, so the result
                // is always a one-element list; for example, three profiles give one LabelKey
                // whose extras hold three MapSettingItems in array order.
                LabelKey lk = new LabelKey(0, label);
                lk.extras = l;
                List<LabelKey> data = Collections.singletonList(lk);
                return new Outcome<>(data);
            }
        }
    }
}
