/*
 * Intro to the healing section. Continuing turns healing on and opens the main screen at that
 * section, while going back turns it off; both mark the intro as shown.
 */
package com.zennezo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.qualalia.view.R;

public class HealingIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healing_intro);

        View view = findViewById(R.id.continue_healing);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                setHealingEnabled(context, true);
                MainActivity.open(context, MainSection.HEALING);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setHealingEnabled(this, false);
        super.onBackPressed();
    }

    /**
     * Does nothing without an account. Otherwise both flags are stored as "true" or "false"
     * strings, and the account is pushed to the data provider with update code 2.
     */
    static void setHealingEnabled(Context ctx, boolean enabled) {
        AccountStore store = AccountStoreProvider.getAccountStore(ctx);
        if (store.hasAccount()) {
            store.putValue("hm_healing_enabled", String.valueOf(enabled));
            store.putValue("hm_intro_shown", Boolean.TRUE.toString());
            AccountStoreProvider.getDataProvider(ctx).update(store.account, 2);
        }
    }
}
