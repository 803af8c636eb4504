/*
 * Shows the blocked-users settings page inside a toolbar layout whose up button uses a tinted
 * close icon. The fragment is added under FRAGMENT_KEY only when the fragment manager has none
 * with that tag, so after recreation the restored fragment is kept and not duplicated. A
 * MiniTimerView is then attached to the mini button container, and the helper's observer is bound
 * to this activity's lifecycle.
 */
package com.zennezo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.fragment.settings.SettingsFragmentBlockedUsers;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.CommonUtils;
import app.consent.ConsentDataHelper;

public class SettingsBlockedUsersActivity extends BaseMenuActivity {
    public static final String FRAGMENT_KEY =
            SettingsBlockedUsersActivity.class.getName() + ".FRAGMENT";

    public SettingsBlockedUsersActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.view_settings_blocked_users_activity_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable itemsIcon = CommonUtils.getDrawableCompat(this, R.drawable.ic_close);
        // The close icon is tinted with the action bar home color before it replaces the default
        // up arrow.
        CommonUtils.tintDrawableWithResource(this, R.color.actionbar_home_icon_color, itemsIcon);
        actionBar.setHomeAsUpIndicator(itemsIcon);

        FragmentManager fm = getSupportFragmentManager();

        // A new fragment is built on every call but added only when the lookup below finds none;
        // otherwise it is dropped.
        Fragment fragment = new SettingsFragmentBlockedUsers();
        Fragment f = fm.findFragmentByTag(FRAGMENT_KEY);
        if (f == null) {
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(
                    R.id.fragment_container,
                    fragment,
                    FRAGMENT_KEY);
            transaction.commit();
        }

        ConsentDataHelper miniTimerHelper = new ConsentDataHelper(this, 9);
        miniTimerHelper.callbacks = new MiniTimerView(
                (ViewGroup) findViewById(R.id.lwtc_mini_button_container), null, true);
        getLifecycle().addObserver((LifecycleBinding) miniTimerHelper.observer);
    }
}
