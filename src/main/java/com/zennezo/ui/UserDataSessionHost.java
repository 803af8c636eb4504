package com.zennezo.ui;

import android.accounts.Account;
import android.os.Bundle;

import app.ads2.ContentWrapper;
import com.zennezo.utils.SessionHost;

/**
 * The session host of the postal address prompt's form. The user data is the form's own (the
 * prompt activity holds none); every other request goes to the activity hosting the form.
 */
public final class UserDataSessionHost implements SessionHost {
    public final PostalAddressPromptActivity.PostalAddressFragment fragment;

    public UserDataSessionHost(PostalAddressPromptActivity.PostalAddressFragment fragment) {
        this.fragment = fragment;
    }

    private SessionHost host() {
        return (SessionHost) fragment.requireActivity();
    }

    @Override
    public void setAccount(Account account) {
        host().setAccount(account);
    }

    /** The form keeps the new user, and the activity learns of the update. */
    @Override
    public void setUser(ContentWrapper user) {
        fragment.userData = user;
        host().setUser(user);
    }

    @Override
    public String getProperty(String key) {
        return host().getProperty(key);
    }

    @Override
    public ContentCategory getNavigation() {
        return host().getNavigation();
    }

    @Override
    public ContentWrapper getUserData() {
        return fragment.userData;
    }

    @Override
    public void showMessage(String message) {
        host().showMessage(message);
    }

    @Override
    public void clearSession() {
        host().clearSession();
    }

    @Override
    public void restoreState(Bundle navigationState) {
        host().restoreState(navigationState);
    }
}
