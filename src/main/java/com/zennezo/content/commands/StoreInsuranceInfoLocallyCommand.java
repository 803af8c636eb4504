/*
 * Saves insurance details for one account into that account's AccountStore. run() writes the
 * tracking code, writes the insurer serialised as JSON text and sets ii_s_date to null. It reports
 * success with HTTP 200, or an error with HTTP 500 when the store throws IllegalStateException.
 * The account, insurer and tracking code go through a Parcel in one fixed order shared by
 * writeToParcel and CREATOR.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.model.Insurer;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.Status;
import com.zennezo.utils.InsurerJson;

import java.net.HttpURLConnection;

public class StoreInsuranceInfoLocallyCommand extends ServiceCommand {
    public static final String ACTION =
            StoreInsuranceInfoLocallyCommand.class.getSimpleName().concat(".ACTION");

    private final Account account;
    private final Insurer insurer;
    private final String trackingCode;

    public StoreInsuranceInfoLocallyCommand(Account account,
                                            Insurer insurer,
                                            String trackingCode) {
        this.account = account;
        this.insurer = insurer;
        this.trackingCode = trackingCode;
    }

    @Override
    protected Bundle run() {
        Bundle result = new Bundle();
        AccountStore store = AccountStoreProvider.getStore(getContext(), account);
        try {
            store.setValue("ii_track_p", trackingCode);
            store.setValue("ii_q_data", InsurerJson.toJson(insurer).toString());
            // Written as null on every save, alongside the new tracking code and insurer data.
            store.setValue("ii_s_date", null);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } catch (IllegalStateException ise) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    public static final Parcelable.Creator<StoreInsuranceInfoLocallyCommand> CREATOR =
            new Parcelable.Creator<StoreInsuranceInfoLocallyCommand>() {
                @Override
                public StoreInsuranceInfoLocallyCommand
                        createFromParcel(Parcel in) {
                    // Reads in the same order writeToParcel writes: account, insurer, then
                    // tracking code. Changing one side alone misreads the parcel.
                    Account account = in.readParcelable(Account.class.getClassLoader());
                    Insurer insurer = in.readParcelable(Insurer.class.getClassLoader());
                    String trackingCode = in.readString();
                    return new StoreInsuranceInfoLocallyCommand(account, insurer, trackingCode);
                }

                @Override
                public StoreInsuranceInfoLocallyCommand[] newArray(int size) {
                    return new StoreInsuranceInfoLocallyCommand[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
        dest.writeParcelable(insurer, flags);
        dest.writeString(trackingCode);
    }
}
