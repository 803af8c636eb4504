/*
 * Fetches a user's insurance code from the health profile service and stores it in the insurer
 * record kept for an Android account. buildAuthorizedRequest adds the userId query parameter. On a
 * success status, processResponse puts the code in the result bundle and compares it with the
 * stored insurer's phone field: a different value rewrites the record, stamps a sync time and
 * notifies account listeners, while an equal value only refreshes the stamp. Account and userId
 * are parceled in a fixed order that CREATOR reads back in the same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.ContentJsonUtils;
import com.zennezo.content.model.Insurer;
import com.zennezo.net.Status;
import com.zennezo.utils.InsurerJson;
import com.qualalia.view.R;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInsuranceCodeCommand extends JWTServiceCommand {
    private static final String TAG = GetInsuranceCodeCommand.class.getSimpleName();
    public static final String actionKey = TAG.concat(".ACTION");
    private static final String companyCodeKey = TAG.concat(".COMPANY_CODE");
    public static final Parcelable.Creator<GetInsuranceCodeCommand> CREATOR = new Parcelable.Creator<GetInsuranceCodeCommand>() {

        @Override
        public final GetInsuranceCodeCommand createFromParcel(Parcel paramAnonymousParcel) {
            // Reads the account first and then userId, matching the order writeToParcel writes
            // them.
            return new GetInsuranceCodeCommand((Account) paramAnonymousParcel.readParcelable(Account.class.getClassLoader()), paramAnonymousParcel.readLong());
        }

        @Override
        public final GetInsuranceCodeCommand[] newArray(int paramAnonymousInt) {
            return new GetInsuranceCodeCommand[paramAnonymousInt];
        }
    };
    /**
     * May be null, in which case processResponse skips the local store entirely and only reports
     * the status.
     */
    private Account account;
    private final long userId;

    public GetInsuranceCodeCommand(Account paramAccount, long paramLong) {

        account = paramAccount;
        userId = paramLong;

    }

    @Override
    protected final void buildAuthorizedRequest(Uri.Builder builder, Request.Builder builder1) {
        // userId is sent as a decimal query parameter, so 42 gives insurancecode?userId=42 on the
        // base URL.
        builder.appendEncodedPath("UserHealthProfileService/api/v1/insurancecode")
                .appendQueryParameter("userId", String.valueOf(this.userId));
        builder1.url(builder.toString());
    }

    @Override
    protected final int getUrlResource() {
        return R.string.wte_service_url_health_data;
    }

    @Override
    protected final void processResponse(int code, Response response, ResponseBody body,
                                         Bundle result) throws JSONException {
        Context localContext = this.getContext();
        JSONObject json = this.readJson(body);
        // getInt throws JSONException when ResponseStatus is absent; 1 is treated as success and
        // any other value as an error.
        int responseStatus = json.getInt("ResponseStatus");
        if (responseStatus == 1) {
            // Stays null when the response has no InsuranceCode value; that null is still compared
            // below, so a previously stored code gets cleared.
            String insuranceCode = null;
            if (ContentJsonUtils.hasValue(json, "InsuranceCode")) {
                insuranceCode = json.getString("InsuranceCode");
                result.putString(companyCodeKey, insuranceCode);
            }
            if (this.account != null) {
                AccountStore accountStore = AccountStoreProvider.getAccountStore(this.getContext(), this.account);
                Insurer insurer = InsurerJson.readInsurer(accountStore);
                // With no stored insurer yet, a fresh record with null fields is created so the
                // code has somewhere to go.
                if (insurer == null) {
                    insurer = new Insurer(null ,null, null, true);
                }
                // The code lives in the insurer's phone field; for example, stored "A1" and
                // received "B2" rewrites the record, while "A1" and "A1" only refreshes the
                // timestamp.
                if (!TextUtils.equals(insuranceCode, insurer.phone)) {
                    insurer.phone = insuranceCode;
                    accountStore.putValue("ii_q_data", InsurerJson.toJson(insurer).toString());
                    accountStore.putValue("ii_s_date", String.valueOf(System.currentTimeMillis()));
                    // Listeners are notified only after both values are written, so they read the
                    // updated record.
                    AccountStoreProvider.getUserManager(localContext).notifyAccountChanged(this.account, 3);
                } else {
                    accountStore.putValue("ii_s_date", String.valueOf(System.currentTimeMillis()));
                }
            }
            Status.SUCCESS.setStatus(result, code);
        } else {
            Status.ERROR.setStatus(result, code);
            // getString throws JSONException if Message is absent, and that exception escapes
            // processResponse.
            String message = json.getString("Message");
            if (!TextUtils.isEmpty(message)) {
                Status.setMessage(result, message);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        // Write order must match the reads in CREATOR.
        paramParcel.writeParcelable(this.account, paramInt);
        paramParcel.writeLong(this.userId);
    }
}
