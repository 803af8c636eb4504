package com.zennezo.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reset-password, change-password and complete-profile flow has gathered so far: the
 * flow's mode (1 complete profile, 2 change password, 3 reset password), the account, the e-mail
 * and token of the reset request, the code, and the user name and password to prefill.
 * ResetPasswordActivity keeps it across recreation.
 */
public final class ResetPasswordState implements Parcelable {
    public int mode;
    public int dataType;
    public String accountName;
    public String email;
    public String token;
    public String code;
    public boolean codeVerified;
    public boolean requested;
    public String userName;
    public String password;

    public ResetPasswordState() {
    }

    ResetPasswordState(Parcel in) {
        // Same order as writeToParcel.
        mode = in.readInt();
        dataType = in.readInt();
        accountName = in.readString();
        email = in.readString();
        token = in.readString();
        code = in.readString();
        codeVerified = in.readInt() != 0;
        requested = in.readInt() != 0;
        userName = in.readString();
        password = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(dataType);
        dest.writeString(accountName);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeString(code);
        dest.writeInt(codeVerified ? 1 : 0);
        dest.writeInt(requested ? 1 : 0);
        dest.writeString(userName);
        dest.writeString(password);
    }

    public static final Creator<ResetPasswordState> CREATOR = new Creator<ResetPasswordState>() {
        @Override
        public ResetPasswordState createFromParcel(Parcel in) {
            return new ResetPasswordState(in);
        }

        @Override
        public ResetPasswordState[] newArray(int size) {
            return new ResetPasswordState[size];
        }
    };
}
