/*
 * Makes the toolbar layout's toolbar the action bar with an up arrow, then adds the preferences
 * fragment only when none is found under its tag, so a recreated screen keeps the restored
 * fragment instead of stacking a second one.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.EmailPreferencesFragment;
import com.qualalia.view.R;

/**
 * Hosts EmailPreferencesFragment under a toolbar whose up arrow closes the screen.
 */
public class EmailPreferencesActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = EmailPreferencesFragment.class.getName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiontoolbar_simple);

        Toolbar actionToolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed first so getSupportActionBar returns its bar, whose up
        // arrow then reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(actionToolbar);
        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragment under this tag.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            fm.beginTransaction()
                    .add(R.id.content, new EmailPreferencesFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes this screen rather than navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
