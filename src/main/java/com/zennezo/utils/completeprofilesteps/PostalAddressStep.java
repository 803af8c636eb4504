/*
 * A profile step whose state is 1 only when the account's address status is PROVIDED, and 0 for
 * any other status.
 */
package com.zennezo.utils.completeprofilesteps;

import androidx.annotation.NonNull;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.WTEContract;

/**
 * Done (1) once the account's postal address is provided.
 */
public final class PostalAddressStep extends Step {

    @Override
    public int getType() {
        // The key under which this step's state is stored in the states map sent to the manager.
        return CompleteProfileStepsManager.TYPE_POSTAL_ADDRESS;
    }

    @Override
    public int getState(@NonNull AccountStepsProvider provider, @NonNull AccountInfo info) {
        return info.getAddressStatus() == WTEContract.AddressStatus.PROVIDED ? 1 : 0;
    }
}
