/*
 * Records a user's postal address. It sends an update-user request built from registration data
 * and then copies the address and extra profile values into the local account store.
 * fromRegisterUserData assembles the command: it maps the registration record into ContentValues,
 * builds the JSON payload with consents and lead source, and fills the inherited request fields.
 * buildResult runs the request and the local writes under a global account lock. It announces the
 * account change only after that lock is released.
 */
package app.community;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.ui.EntryPoint;
import com.zennezo.utils.ParcelWebUriUtils;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.ads2.ContentWrapper;
import app.ads2.Pregnancy;
import app.sync2.AccountUriUtils;
import app.sync2.Users;
import app.bridge.status.ResultStatus;
import app.tracking4.TrackingHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores user address
 */
public final class PostalAddressCommand extends UpdateUserCommand {

    public static final Creator<PostalAddressCommand> CREATOR = new TypedParcelCreator<>(28);

    /**
     * Holds the redirectValue passed to fromRegisterUserData. It is reused as the campaign name
     * when a failed request saves its lead source.
     */
    public final String uid;
    public final ContentValues values;

    /**
     * Profile keys and string values that are copied into the account profile after the request,
     * such as up_age_group.
     */
    public final Bundle extraBundle;

    public PostalAddressCommand(Account account,
                                  String authToken,
                                  JSONObject cvarJson,
                                  String campaignName,
                                  ContentValues values,
                                  Bundle extraBundle) {
        // The JSON payload is serialized to a string here, so later changes to cvarJson do not
        // reach the command.
        super(account, authToken, cvarJson.toString());
        this.uid = campaignName;
        this.values = values;
        this.extraBundle = extraBundle;
    }

    public PostalAddressCommand(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.values = ParcelWebUriUtils.readNullableParcelable(in, ContentValues.class.getClassLoader(), ContentValues.class);

        // Read order matches writeToParcel: uid, then the nullable values, then the bundle.
        this.extraBundle = in.readBundle();
    }

    public static PostalAddressCommand fromRegisterUserData(
            Account account,
            ContentWrapper data,
            String redirectUid,
            String redirectValue,
            EntryPoint entryPoint) throws JSONException {
        final Pregnancy pregnancy = data.data;
        // An address block is required. Without one no command is built and the caller gets an
        // IllegalArgumentException.
        if (pregnancy.settings == null) {
            throw new IllegalArgumentException("Address is missing from RegisterUserData");
        }
        final ContentValues values = new ContentValues();
        // Columns are filled from the record's fields exactly as mapped here, and the same
        // ContentValues later update the local user row.
        values.put("FirstName", pregnancy.region);
        values.put("LastName", pregnancy.locale);
        values.put("Zip", pregnancy.settings.zip);
        values.put("PostalCode", pregnancy.settings.postalCode);
        values.put("AddressStatus", pregnancy.birthType);
        values.put("Address1", pregnancy.settings.line1);
        values.put("Address2", pregnancy.settings.line2);
        values.put("City", pregnancy.settings.city);
        values.put("State", pregnancy.settings.state);
        values.put("StateOfResidence", pregnancy.imageUrl);

        // The record's name field becomes the auth token passed to the parent command.
        final String authToken = pregnancy.name;

        final BannerProperties properties = new BannerProperties(0);
        properties.setPregnancy(data.data);
        properties.extraData = data.code;
        String ageGroup = data.name;
        properties.ageGroup = ageGroup;

        final JSONObject cvarJson = properties.toJson();
        ConsentSnapshot addressCandidate = data.extra;
        // Consents and lead source are written into the payload and are also stored on the command
        // fields below.
        UserServiceEntryCommand.putConsents(cvarJson, addressCandidate);
        TrackingHelper.putLeadSource(cvarJson, redirectValue, redirectUid);

        Bundle extraBundle = new Bundle(1);
        extraBundle.putString("up_age_group", ageGroup);

        final PostalAddressCommand registerUserCommand = new PostalAddressCommand(
                account,
                authToken,
                cvarJson,
                redirectValue,
                values,
                extraBundle);
        registerUserCommand.userKey = redirectValue;
        registerUserCommand.userValue = redirectUid;
        registerUserCommand.consents = addressCandidate;

        registerUserCommand.action2 = "com.zennezo.action.POSTAL_ADDRESS_CAPTURED";

        // The extras Bundle is always set, and it stays empty when no entry point is given.
        final Bundle extras = new Bundle(1);

        // Add capture type as a meta-info
        if (entryPoint != null) {
            extras.putString("com.zennezo.extra.ADDRESS_CAPTURE_TYPE", entryPoint.name());
        }

        registerUserCommand.extras = extras;
        return registerUserCommand;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PostalAddressCommand that = (PostalAddressCommand) o;
        return Objects.equals(uid, that.uid) &&
                Objects.equals(values, that.values) &&
                Objects.equals(extraBundle, that.extraBundle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), uid, values, extraBundle);
    }

    @Override
    public Bundle buildResult() {
        final Bundle extraBundle = this.extraBundle;
        final Context context = this.context;
        final Account account = this.account;
        Bundle result;
        try {
            // The lock covers the network call and both local writes. unlock sits in finally, so a
            // throw from any of them still releases the lock, but the account-changed notice below
            // is then skipped.
            AccountUtil.lock();
            result = super.buildResult();
            ResultStatus status = ResultStatus.fromBundle(result);
            ContentValues values = this.values;
            // On ERROR the lead source is saved under uid, and the values gain mSyncStatusId 1
            // before the local update. The address is written locally whatever the status.
            if (status == ResultStatus.ERROR) {
                TrackingHelper.saveUserLeadSource(context, uid, "Postal_address");
                values.put("mSyncStatusId", 1);
            }
            AccountProfile profile = AccountUtil.createProfile(context, account);
            // Each extra is read with getString, so a non-string value reaches the profile as
            // null.
            for (String opt : extraBundle.keySet()) {
                profile.setUserValue(opt, extraBundle.getString(opt));
            }
            // Make sure that we've saved the address
            UpdateCommand updateCommand = new UpdateCommand(
                    AccountUriUtils.appendAccountParams(account, Users.CONTENT_URI),
                    values,
                    "Email=? COLLATE NOCASE",
                    new String[]{account.name});
            // Updates the user row whose Email equals account.name, ignoring case, in the Users
            // table scoped to this account.
            updateCommand.execute(context, null);
        } finally {
            AccountUtil.unlock();
        }
        // Sent outside the lock, after all local writes have finished.
        AccountHelper.getInstance(context).sendAccountChanged(3, null);
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(uid);
        ParcelWebUriUtils.writeNullableParcelable(out, values, flags);
        out.writeBundle(extraBundle);
    }
}
