/*
 * Chooses a registration screen controller from the country of the device's primary locale.
 * getInstance dispatches on the exact fragment class, and each create method then picks a
 * per-country implementation, with a default for any other country. Results are cast to
 * RegistrationScreenController<T> without a runtime check, so the caller's T must match the
 * fragment the controller expects. getInstance keeps that match by pairing each fragment class
 * with its own create method.
 */
package com.zennezo.ui.fragment.registrations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zennezo.ui.fragment.AdditionInformationFragment;
import com.zennezo.ui.fragment.PostalAddressFragment;
import com.zennezo.utils.LocationUtils;

public final class ScreenControllersFactory {

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T extends Fragment> RegistrationScreenController<T>
        createAdditionInformationController(@NonNull Context context) {
        final String country = LocationUtils.getPrimaryLocaleCountry(context);
        switch (country) {
            // Britain and Australia share one controller; e.g. a primary locale country of "AU"
            // returns AuGbAdditionInformationController.
            case "GB":
            case "AU":
                return (RegistrationScreenController<T>) new AuGbAdditionInformationController();
            case "US":
                return (RegistrationScreenController<T>) new UsAdditionInformationController();
            case "CA":
                return (RegistrationScreenController<T>) new CaAdditionInformationController();
            default:
                return (RegistrationScreenController<T>) new DefaultAdditionInformationController();
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T extends Fragment> RegistrationScreenController<T>
        createPostalAddressController(@NonNull Context context) {
        final String country = LocationUtils.getPrimaryLocaleCountry(context);
        // Only the US and Canada have their own postal address controllers; every other country
        // gets the default one, which hides all four address fields.
        switch (country) {
            case "US":
                return (RegistrationScreenController<T>) new PostalAddressFragmentUsController();
            case "CA":
                return (RegistrationScreenController<T>) new PostalAddressFragmentCaController();
            default:
                return (RegistrationScreenController<T>) new PostalAddressFragmentDefaultController();
        }
    }

    @NonNull
    public static <T extends Fragment> RegistrationScreenController<T> getInstance(
            @NonNull Class<T> fragmentClass, @NonNull Context context) {
        // Compared with ==, so a subclass of either fragment does not match and ends in the
        // exception below.
        if (fragmentClass == AdditionInformationFragment.class) {
            return createAdditionInformationController(context);
        } else if (fragmentClass == PostalAddressFragment.class) {
            return createPostalAddressController(context);
        }
        throw new IllegalArgumentException("No controller for fragment " + fragmentClass);
    }
}
