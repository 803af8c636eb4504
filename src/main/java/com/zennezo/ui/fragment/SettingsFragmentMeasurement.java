/*
 * Settings screen for the measurement system and the links-preview switch of the signed-in
 * account. `initUI` finds the views and installs the listeners. `bindAccountInfo` then copies the
 * stored `m_msys` and `lp_enabled` values into the spinner and switch. User changes come back
 * through `onItemSelected` and `onLinksPreviewToggled`. Each of these writes to `AccountInfo` only
 * when the value differs, and then calls `notifyAccountChanged`. Because binding itself moves the
 * spinner and switch, those equality checks keep a rebind from writing back unchanged values.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.view.SwitchCompat;
import com.zennezo.utils.ResourcePair;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.List;

public class SettingsFragmentMeasurement extends BaseAccountFragment
implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Rebound on account changes; its items are `ResourcePair.SimplePair` entries whose keys are
     * system codes.
     */
    public Spinner measurementSpinner;
    public TextView measurementView;

    public View linksPreviewContainer;
    public View linksPreviewDivider;
    public SwitchCompat linksPreviewSwitch;

    /**
     * Also fires when `bindAccountInfo` calls `setChecked`. With no account or the remote flag off
     * it writes nothing. Otherwise it compares with the stored value, where a missing value counts
     * as true, so a rebind to the same state writes nothing.
     */
    private void onLinksPreviewToggled(CompoundButton button, boolean toggle) {
        AccountInfo accountInfo = getAccountInfo();
        if (RemoteConfigReader.isSetting47Enabled(requireContext())
                && accountInfo.hasAccount()) {
            boolean isOldEnabled = accountInfo.getBoolean("lp_enabled", true);
            if (isOldEnabled != toggle) {
                // Update new value
                accountInfo.setString("lp_enabled", String.valueOf(toggle));
                notifyAccountChanged(accountInfo.account);
            }
        }
    }

    /**
     * Every change on this screen reports the account with the same state code 3.
     */
    public final void notifyAccountChanged(@NonNull Account account) {
        AccountManagerHelper.getInstance(getContext())
                .notifyAccountStateChanged(account, 3);
    }

    public final void bindAccountInfo(@NonNull AccountInfo accountInfo) {
        // Without an account the controls are disabled, and the switch shows the default checked
        // state without writing it.
        if (accountInfo.hasAccount()) {
            // User has profile data, enable UI
            measurementSpinner.setEnabled(true);
            // Bind measurement
            final String systemType = accountInfo.getString("m_msys", "i");
            final int count = measurementSpinner.getCount();
            // Linear search for the item whose key equals the stored code; if none matches, the
            // spinner selection and label stay as they were.
            for (int i = 0; i < count; ++i) {
                final ResourcePair.SimplePair simplePair =
                        (ResourcePair.SimplePair) measurementSpinner.getItemAtPosition(i);
                if (((String) simplePair.getKey()).equals(systemType)) {
                    // Changing the selection can lead to `onItemSelected`, which finds the same
                    // code and writes nothing.
                    measurementSpinner.setSelection(i);
                    measurementView.setText(simplePair.toString());
                    break;
                }
            }

            // Bind Community Preview Links settings
            linksPreviewSwitch.setChecked(
                    accountInfo.getBoolean("lp_enabled", true)
            );
            linksPreviewSwitch.setEnabled(true);

        } else {
            // Disable UI
            measurementSpinner.setEnabled(false);
            // Disable Community Preview Links settings
            linksPreviewSwitch.setEnabled(false);
            linksPreviewSwitch.setChecked(true);
        }

        // Visibility follows the remote flag alone, whether or not an account exists.
        if (RemoteConfigReader.isSetting47Enabled(requireContext())) {
            linksPreviewContainer.setVisibility(View.VISIBLE);
            linksPreviewDivider.setVisibility(View.VISIBLE);
        } else {
            linksPreviewContainer.setVisibility(View.GONE);
            linksPreviewDivider.setVisibility(View.GONE);
        }
    }

    public final void initUI(@NonNull View rootView) {
        rootView.findViewById(R.id.measurement_container).setOnClickListener(this);

        final Context context = rootView.getContext();
        // Key and label arrays are paired into `SimplePair` items; the adapter shows each pair
        // through its `toString`.
        final List list = Arrays.asList(
                ResourcePair.STRING.getPairs(context,
                        R.array.measurement_units_keys, R.array.measurement_units)
        );

        // Raw `ArrayAdapter` over the pair list; `bindAccountInfo` and `onItemSelected` cast items
        // back to `SimplePair`.
        final ArrayAdapter adapter = new ArrayAdapter(
                context, R.layout.spinner_measurement_item_settings, android.R.id.text1, list
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinner = rootView.findViewById(R.id.measurement_sp);
        measurementSpinner.setAdapter(adapter);
        measurementSpinner.setOnItemSelectedListener(this);

        measurementView = rootView.findViewById(R.id.measurement_tv);

        // Find links preview views
        linksPreviewContainer = rootView.findViewById(R.id.links_preview_container);
        linksPreviewDivider = rootView.findViewById(R.id.divider);

        // Setup links preview
        rootView.findViewById(R.id.links_preview_container).setOnClickListener(this);
        linksPreviewSwitch = rootView.findViewById(R.id.links_preview_enabled);
        // The listener is installed here, before `bindAccountInfo` first sets the checked state,
        // so that first bind also reaches `onLinksPreviewToggled`.
        linksPreviewSwitch.setOnCheckedChangeListener(this::onLinksPreviewToggled);
    }

    /**
     * Both account callbacks rebind the whole UI from the new `AccountInfo`.
     */
    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                    @NonNull UserDataCache cache) {
        super.onAccountChanged(accountInfo, cache);
        bindAccountInfo(accountInfo);
    }

    @Override
    public void onAccountDataChanged(@NonNull AccountInfo accountInfo) {
        super.onAccountDataChanged(accountInfo);
        bindAccountInfo(accountInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_measurement, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before `bindAccountInfo` touches the spinner and switch.
        initUI(view);
        bindAccountInfo(getAccountInfo());
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Taps on the whole row are forwarded, so the row opens the spinner or flips the switch as
        // if the control itself were tapped.
        if (id == R.id.measurement_container) {
            measurementSpinner.performClick();
        }
        else if (id == R.id.links_preview_container) {
            linksPreviewSwitch.performClick();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Skips callbacks without a real selected position or item view.
        if (AdapterView.INVALID_POSITION == i || null == view) {
            return;
        }

        final AccountInfo accountInfo = getAccountInfo();
        if (!accountInfo.hasAccount()) {
            // Do not do anything, if there is no authenticated account
            return;
        }

        // Example: choosing the item whose key is "i" while nothing is stored gives old "i", so no
        // write happens.
        final String newSystem =
                (String) ((ResourcePair.SimplePair) adapterView.getItemAtPosition(i)).getKey();
        if (!TextUtils.isEmpty(newSystem)) {
            final String oldSystem = accountInfo.getString("m_msys", "i");
            // A missing stored value counts as the default used when binding.
            if (!newSystem.equalsIgnoreCase(oldSystem)) {
                // Update measurement system
                accountInfo.setString("m_msys", newSystem);
                notifyAccountChanged(accountInfo.account);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
