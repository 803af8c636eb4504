/*
 * Base for fragments that need the signed-in account: it creates an AccountLifecycleHelper in
 * onCreate and forwards activity results, saved state, start and view destruction to it.
 * Subclasses read the account and its cached user data through the helper and ask it for auth
 * prompts. The account callbacks default to doing nothing, so subclasses override only the ones
 * they need. Storage comes from a StorageOwner found when the fragment attaches.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountLifecycleHelper;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.storage.Storage;
import com.zennezo.ui.storage.StorageOwner;
import com.zennezo.utils.CallbackUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseAccountFragment extends BaseFragment
    implements AccountLifecycleHelper.Callback  {
    public static final String CLASS_NAME = BaseAccountFragment.class.getName();

    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthType {}

    public StorageOwner storageOwner;
    public AccountLifecycleHelper accountLifecycleHelper;

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, @Nullable Intent data) {
        // The helper gets the result first; only results it does not consume reach the superclass.
        if (!accountLifecycleHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retrieve storage if it's available
        storageOwner = CallbackUtils.getCallback(this, StorageOwner.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account and cache getters need this helper, so they can be used only from onCreate
        // onwards.
        accountLifecycleHelper = new AccountLifecycleHelper(this, 1000);
        // The callback is registered before the helper receives the saved state.
        accountLifecycleHelper.setCallback(this);
        accountLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is released when the view is destroyed rather than the fragment, so
        // subclasses that override onDestroyView must call super.
        accountLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        accountLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        accountLifecycleHelper.start();
    }

    /**
     * Uses request code 0.
     */
    public void requestAuthPrompt(@AuthType int type, @Nullable Bundle args) {
        onAuthPrompt(type, args, 0);
    }

    public void requestAuthPrompt(@AuthType int type, @Nullable Bundle args, int requestCode) {
        onAuthPrompt(type, args, requestCode);
    }

    /**
     * Both requestAuthPrompt overloads go through here, so a subclass can override this one method
     * to intercept every prompt.
     */
    public void onAuthPrompt(@AuthType int type, @Nullable Bundle args, int requestCode) {
        accountLifecycleHelper.requestAuthPrompt(type, args, requestCode);
    }

    /**
     * Returns account that is associated with this fragment.
     */
    public final AccountInfo getAccountInfo() {
        return accountLifecycleHelper.getAccountInfo();
    }

    /**
     * Returns all user data that is associated with the account of this fragment.
     */
    public final UserDataCache getCached() {
        return accountLifecycleHelper.getCached();
    }

    /**
     * The element type is not checked here; the caller's T must match what the owner holds, and
     * storageOwner is set only after onAttach.
     */
    @SuppressWarnings("unchecked")
    public <T> Storage<T> getStorage() {
        return storageOwner.getStorage();
    }

    /**
     * Notifies that current account has been changed
     * @param account new account
     * @param data cache associated with the account
     */
    @Override
    public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache data) {

    }

    /**
     * Notifies that data of the current account has been changed.
     */
    @Override
    public void onAccountDataChanged(@NonNull AccountInfo account) {

    }

    /**
     * Detect events when user passes authorization flow
     */
    @Override
    public void onAuthorizationComplete(@AuthType int type, @Nullable Bundle extras) {

    }

    /**
     * Detect events when user cancel(ed) authorization flow
     */
    @Override
    public void onAuthorizationCancelled(@AuthType int type, @Nullable Bundle extras) {

    }

    /**
     * Empty by default, like the other account callbacks.
     */
    @Override
    public void onDueDateChanged(long oldDueDate, boolean accountChanged) {

    }

}
