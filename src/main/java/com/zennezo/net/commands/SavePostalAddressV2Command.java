/*
 * Sends a user update that carries a postal address through UpdateUserV2BaseCommand, then mirrors
 * the address fields into the local User row and the account info. getInstance is the normal way
 * to build one. It checks that an address is present, builds the JSON body with consents and lead
 * source, and collects the user columns and the age-group extra. It also attaches a success
 * notification action. run holds the AccountManagerHelper lock across the server call, the
 * account-info writes and the local update, and reports an account state change after releasing
 * the lock. When the server call ends in error, the lead source is saved locally and the row gets
 * sync status 1.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.AddressCaptureType;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePostalAddressV2Command extends UpdateUserV2BaseCommand {

    /**
     * Saved through TrackingManager2Helper only when the server call returns an error status.
     */
    public final String leadSource;
    /**
     * Columns written to the account's User row in run, whatever the server outcome.
     */
    public final ContentValues userValues;
    /**
     * String pairs copied into AccountInfo in run. getInstance puts only "up_age_group".
     */
    public final Bundle userExtras;

    public SavePostalAddressV2Command(
            @NonNull Account account,
            @NonNull String serverUid,
            @NonNull JSONObject object,
            String leadSource,
            @NonNull ContentValues userValues,
            @NonNull Bundle userExtras
    ) {
        // The JSON is turned into a string here. Any change to the object after construction is
        // not sent.
        super(account, 2, serverUid, object.toString());
        this.leadSource = leadSource;
        this.userValues = userValues;
        this.userExtras = userExtras;
    }

    @NonNull
    public static SavePostalAddressV2Command getInstance(
            @NonNull Account account,
            @NonNull RegisterUserData registerData,
            @NonNull String page,
            @NonNull String fallbackLeadSource,
            @Nullable AddressCaptureType captureType
    ) throws JSONException {
        // The address is checked only for presence. buildContentValues then reads the address
        // fields from the User, not from this object.
        if (registerData.getAddress() == null) {
            throw new IllegalArgumentException("Address is missing from RegisterUserData");
        }
        final User user = registerData.getUser();
        final ContentValues userValues = buildContentValues(registerData);
        final String serverUid = user.getServerUid();
        final JSONObject jsonObject = new UserV2RequestBodyBuilder()
                .setRegisterUserData(registerData).build();
        final ConsentSnapshot consentSnapshot = registerData.getConsentSnapshot();
        // Consents and lead source must be added before the command is constructed, because the
        // constructor serialises the JSON.
        UserServiceV2EntryBaseCommand.putConsents(jsonObject, consentSnapshot);
        TrackingManager2Helper.addUserServiceV2LeadSource(jsonObject, fallbackLeadSource, page);

        // The 1 is only a capacity hint for the single extra stored below.
        final Bundle userExtras = new Bundle(1);
        userExtras.putString("up_age_group", registerData.getAgeGroup());

        SavePostalAddressV2Command command = new SavePostalAddressV2Command(
                account,
                serverUid,
                jsonObject,
                fallbackLeadSource,
                userValues,
                userExtras
        );
        // Records the lead source again together with the page on the command itself, separately
        // from the copy placed in the JSON body.
        command.setLeadSource(fallbackLeadSource, page);
        command.setConsentSnapshot(consentSnapshot);
        // The broadcast extras are built from captureType, which may be null.
        command.setSuccessNotificationAction(
                "com.zennezo.action.POSTAL_ADDRESS_CAPTURED",
                TrackingBroadcastReceiver.preparePostalAddressCaptureBroadcastExtras(captureType));
        return command;
    }

    /**
     * ContentValues keeps null values, so any null getter clears that column when the update runs.
     */
    public static ContentValues buildContentValues(@NonNull RegisterUserData registerData) {
        final User user = registerData.getUser();
        ContentValues values = new ContentValues();
        values.put("FirstName", user.getFirstName());
        values.put("LastName", user.getLastName());
        values.put("Zip", user.getZip());
        values.put("PostalCode", user.getPostalCode());
        values.put("AddressStatus", user.getAddressStatus());
        values.put("Address1", user.getAddress1());
        values.put("Address2", user.getAddress2());
        values.put("City", user.getCity());
        values.put("State", user.getState());
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means a subclass instance is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SavePostalAddressV2Command that = (SavePostalAddressV2Command) o;

        // Adds the three fields of this class on top of the superclass comparison. hashCode uses
        // the same fields to stay consistent.
        return ObjectsCompat.equals(leadSource, that.leadSource) &&
                ObjectsCompat.equals(userValues, that.userValues) &&
                ObjectsCompat.equals(userExtras, that.userExtras);
    }

    @NonNull
    @Override
    public Bundle run() {
        final Context context = getContext();
        final Account account = getAccount();
        Bundle result;
        try {
            AccountManagerHelper.lock();

            // super.run() performs the server call, and its status decides the error branch below.
            result = super.run();
            if (Status.getStatus(result) == Status.ERROR) {
                TrackingManager2Helper.saveUserLeadSource(context, leadSource, "Postal_address");
                // The flag goes into the command's own userValues map, so the UpdateCommand below
                // writes it. It also stays in the map after run returns.
                userValues.put("mSyncStatusId", 1);
            }

            // The account info is written whatever the server status was.
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);

            for (String key : userExtras.keySet()) {
                accountInfo.setString(key, userExtras.getString(key));
            }

            // Updates the User rows selected by the account's where clause and arguments, under
            // the account-signed content URI.
            new UpdateCommand(
                    WTEContract.signByAccount(WTEContract.User.CONTENT_URI, account),
                    userValues,
                    UserInsertHelper.whereClause(account),
                    UserInsertHelper.selectionArgs(account))
                    .execute(context, null);
        } finally {
            // The lock is released even if the server call, the account writes or the update
            // throws.
            AccountManagerHelper.unlock();
        }

        // Runs after the lock is released and is reached only when nothing above threw. The value
        // 3 is passed through as given.
        AccountManagerHelper.getInstance(context).notifyAccountStateChanged(account, 3);

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes leadSource, userValues and userExtras after the superclass state. The Parcel
        // constructor reads them in the same order.
        dest.writeString(leadSource);
        dest.writeParcelable(userValues, flags);
        dest.writeBundle(userExtras);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), leadSource, userValues, userExtras);
    }

    public SavePostalAddressV2Command(Parcel in) {
        super(in);
        leadSource = in.readString();
        // ContentValues is read with its own class loader to match writeParcelable.
        userValues = in.readParcelable(ContentValues.class.getClassLoader());
        userExtras = in.readBundle();
    }

    public static final Parcelable.Creator<SavePostalAddressV2Command> CREATOR = new Parcelable.Creator<SavePostalAddressV2Command>() {
        @Override
        public SavePostalAddressV2Command createFromParcel(Parcel in) {
            return new SavePostalAddressV2Command(in);
        }

        @Override
        public SavePostalAddressV2Command[] newArray(int size) {
            return new SavePostalAddressV2Command[size];
        }
    };
}
