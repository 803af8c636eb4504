/*
 * Declares the operations of a session host: setting the account and user, reading properties,
 * user data and navigation, showing a message, clearing the session and restoring navigation state
 * from a Bundle.
 */
package com.zennezo.utils;

import android.accounts.Account;
import android.os.Bundle;

import app.ads2.ContentWrapper;

import com.zennezo.ui.ContentCategory;

public interface SessionHost {

    void setAccount(Account account);

    void setUser(ContentWrapper user);

    String getProperty(String key);

    ContentCategory getNavigation();

    ContentWrapper getUserData();

    void showMessage(String message);

    void clearSession();

    void restoreState(Bundle navigationState);

}
