/*
 * Decides on a background thread whether the "Do not sell info" option is visible. For a US
 * primary locale it looks up the caller's address with GetAddressFromIpCommand and returns true
 * only for country "US" with state "CA". For any other locale it returns true unless the country
 * is CA or AU. Each load that ends without an exception also registers a locale receiver, and a
 * load whose lookup fails recoverably also registers a network receiver. These request a reload on
 * a country change or a reconnect, and onReset unregisters both.
 */
package com.zennezo.net.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetAddressFromIpCommand;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.network.NetworkStateChangeManager;
import com.zennezo.utils.network.NetworkUtils;

import java.util.Locale;

/**
 * Loads visibility of the "Do not sell info" option. If the current locale is "US", an
 * IP based address lookup is used to identify the client location.
 */
public class DontSellInfoVisibilityLoader extends AsyncLoader<Boolean> {
    /**
     * An inner class, so onReceive can call the enclosing loader's onContentChanged. It requests a
     * reload only when the country really differs: en_US to es_US keeps "US" and does nothing,
     * while en_US to en_CA triggers a reload.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        public String countryCode;

        public LocaleChangeReceiver(@NonNull Context context) {
            // Store current locale.
            countryCode = LocationUtils.getPrimaryLocaleCountry(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                // Check the primary locale country code whether it is the same.
                String c = LocationUtils.getPrimaryLocaleCountry(context);
                if (!c.equals(countryCode)) {
                    // The stored code is updated first, so repeated broadcasts for the same
                    // country do not trigger further reloads.
                    countryCode = c;
                    // Request content update.
                    onContentChanged();
                }
            }
        }
    }

    /**
     * Both receiver fields are read and written only under synchronized(this) in the register and
     * unregister methods. A null value means that receiver is not currently registered.
     */
    @Nullable
    public BroadcastReceiver localeReceiver;
    @Nullable
    public NetworkStateChangeManager.Receiver networkReceiver;

    public static boolean isNetworkRecoverable(@NonNull Bundle data) {
        return NetworkUtils.isNetworkRecoverableError(Status.getStatusCode(data));
    }

    /**
     * Compares the locale's country code exactly and case-sensitively against each argument.
     * Passing no countries returns false.
     */
    public static boolean isCountryIn(@NonNull Locale locale, @NonNull String... country) {
        String countryCode = locale.getCountry();
        for (String c: country) {
            if (countryCode.equals(c)) return true;
        }
        return false;
    }

    public final void registerLocaleReceiver(@NonNull Context context) {
        synchronized (this) {
            // Every completed load calls this, and the null check inside the lock keeps the
            // receiver registered only once.
            if (localeReceiver == null) {
                localeReceiver = new LocaleChangeReceiver(context);
                context.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            }
        }
    }

    public final void registerNetworkReceiver(@NonNull Context context) {
        synchronized (this) {
            if (networkReceiver == null) {
                networkReceiver = NetworkStateChangeManager.newReceiver(this::onNetworkChanged);
                NetworkStateChangeManager.register(context, networkReceiver);
            }
        }
    }

    /**
     * Only a reconnect requests a reload; losing the connection is ignored.
     */
    private void onNetworkChanged(boolean connected) {
        if (connected) {
            onContentChanged();
        }
    }

    public final void unregisterLocaleReceiver(@NonNull Context context) {
        synchronized (this) {
            if (localeReceiver != null) {
                CallbackUtils.unregisterReceiverSilent(context, localeReceiver);
                // Clearing the field lets a later load register a fresh receiver.
                localeReceiver = null;
            }
        }
    }

    public final void unregisterNetworkReceiver(@NonNull Context context) {
        synchronized (this) {
            if (networkReceiver != null) {
                NetworkStateChangeManager.unregister(context, networkReceiver);
                networkReceiver = null;
            }
        }
    }

    public DontSellInfoVisibilityLoader(@NonNull Context context) {
        super(context);
    }

    /**
     * Removes both receivers after the base reset, so a reset loader no longer asks for reloads on
     * locale or network changes.
     */
    @Override
    public void onReset() {
        super.onReset();
        Context context = getContext();
        unregisterNetworkReceiver(context);
        unregisterLocaleReceiver(context);
    }

    @Override
    public Boolean loadInBackground() {
        // Stays false when the lookup returns no address, and when any exception is thrown.
        Boolean result = Boolean.FALSE;
        try {
            Context context = getContext();
            Locale locale = LocationUtils.getPrimaryLocale(context);
            // Only a US locale needs the network lookup.
            if (isCountryIn(locale, "US")) {
                GetAddressFromIpCommand command = new GetAddressFromIpCommand();
                // call returns the result bundle directly, so the lookup blocks this background
                // load until it finishes.
                Bundle data = command.call(context);
                GetAddressFromIpCommand.AddressResponse addressResponse =
                        GetAddressFromIpCommand.getAddress(data);
                if (addressResponse != null) {
                    // For example, US with CA gives true, and US with NY gives false.
                    result = "US".equals(addressResponse.getCountry()) &&
                             "CA".equals(addressResponse.getState());
                } else if (isNetworkRecoverable(data)) {
                    registerNetworkReceiver(context);
                }
            } else {
                // For example, locale country GB gives true, while CA or AU gives false.
                result = !isCountryIn(locale, "CA", "AU");
            }
            // Runs after both branches, including a failed lookup, but is skipped when an
            // exception was thrown earlier in the try block.
            registerLocaleReceiver(context);
        } catch (Exception e) {
            Log.crashlytics("DontSellInfoVisibilityLoader", "Unable to resolve address", e);
        }
        return result;
    }
}
