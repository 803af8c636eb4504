package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.qualalia.view.R;
import com.zennezo.utils.Outcome;

import app.account.AccountHelper;
import app.loaders.AccountLoader;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import loader2.LoaderManager2;

/**
 * Deletes the signed-in account from this device: the button runs loader 0x1 (AccountLoader with
 * the account under ACCOUNT_KEY), which turns sync off and removes the account's user rows. On
 * success the account is signed out (AccountHelper.logout, as the Me tab's log-out does) and the app
 * starts over from StartupActivity;
 * on failure the loader's message is shown and the screen stays.
 */
public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    public static final String ACCOUNT_KEY = DeleteAccountActivity.class.getName() + ".ACCOUNT";

    /** The loader that deletes the account. */
    public static final int DELETE_LOADER_ID = 0x1;

    public Account account;
    public TrackingManager tracker;
    public View deleteButton;
    public View progressView;

    public static Intent getIntent(Context context) {
        return new Intent(context, DeleteAccountActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tracker = TrackingManager.getInstance(this);
        account = getAccount();
        if (account == null) {
            // Signed out meanwhile (another screen, or the system settings): nothing to delete.
            finish();
            return;
        }
        TextView accountName = findViewById(R.id.delete_account_email);
        accountName.setText(account.name);
        deleteButton = findViewById(R.id.delete_account_btn);
        deleteButton.setOnClickListener(this);
        progressView = findViewById(android.R.id.progress);

        // A deletion still running (the screen was recreated) reports back to this instance.
        LoaderManager2 loaderManager = LoaderManager.getInstance(this);
        if (loaderManager.getLoader(DELETE_LOADER_ID) != null) {
            setDeleting(true);
            loaderManager.initLoader(DELETE_LOADER_ID, null, loaderCallbacks);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_account_btn) {
            startDeletion();
        }
    }

    /**
     * The same steps as ViewClickDispatcher's delete branch: the event is sent first, whatever the
     * loader's outcome, then loader 0x1 gets the account.
     */
    public final void startDeletion() {
        Bundle args = new Bundle(1);
        args.putParcelable(ACCOUNT_KEY, account);
        tracker.dispatchEvent(null, "Begin_account_deletion",
                tracker.buildScreenParams("Settings", "Delete_acount"));
        setDeleting(true);
        LoaderManager.getInstance(this).restartLoader(DELETE_LOADER_ID, args, loaderCallbacks);
    }

    public final void setDeleting(boolean deleting) {
        deleteButton.setEnabled(!deleting);
        progressView.setVisibility(deleting ? View.VISIBLE : View.GONE);
    }

    /**
     * Signs out everywhere in the app and starts it over: with no account left StartupActivity
     * shows the intro.
     */
    public final void onAccountDeleted() {
        AccountHelper.logout(getApplicationContext(), account);
        Intent intent = new Intent(this, StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public final LoaderCallbacks loaderCallbacks = new LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == DELETE_LOADER_ID) {
                Account target = args != null ? args.getParcelable(ACCOUNT_KEY) : null;
                return new AccountLoader(DeleteAccountActivity.this, target != null ? target : account);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The loader is done either way; a recreated screen must not see this result again.
            LoaderManager.getInstance(DeleteAccountActivity.this).destroyLoader(loader.getId());
            Outcome outcome = (Outcome) data;
            if (outcome != null && outcome.getException() == null && Boolean.TRUE.equals(outcome.getValue())) {
                onAccountDeleted();
                return;
            }
            setDeleting(false);
            String message = outcome != null ? outcome.getMessage() : null;
            Snackbar.make(findViewById(R.id.content),
                    message != null ? message : getString(R.string.delete_account_failed),
                    Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
