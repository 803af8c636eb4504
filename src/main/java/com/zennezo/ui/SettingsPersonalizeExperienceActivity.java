/*
 * Shows the profile-editing fragment under a toolbar with a tinted up arrow. The fragment is added
 * only when none with its tag exists, so a recreated activity keeps the restored one. A
 * ConsentDataHelper gets a MiniTimerView as its callbacks, and its observer is bound to this
 * activity's lifecycle.
 */
package com.zennezo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.consent.ConsentDataHelper;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.ProfileEditFragment;
import com.zennezo.utils.CommonUtils;

public class SettingsPersonalizeExperienceActivity extends BaseMenuActivity {
    public static final String fragmentTag = SettingsPersonalizeExperienceActivity.class
            .getName() + ".FRAGMENT";

    public SettingsPersonalizeExperienceActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624011);
        Toolbar toolbar = findViewById(2131429462);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = CommonUtils.getDrawableCompat(this, 2131231238);
        CommonUtils.tintDrawableWithResource(this, 2131100046, upArrow);
        actionBar.setHomeAsUpIndicator(upArrow);
        FragmentManager fm = getSupportFragmentManager();
        ProfileEditFragment profileFragment = new ProfileEditFragment();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        // A restored fragment with this tag is reused, so recreation does not stack a second copy.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(2131427880,
                    profileFragment, fragmentTag);
            ft.commit();
        }
        ConsentDataHelper helper = new ConsentDataHelper(this, 9);
        // The helper's observer is added to the activity's lifecycle on the next line, so it
        // follows the activity from here on.
        helper.callbacks = new MiniTimerView((ViewGroup) findViewById(2131428258), null, true);
        this.getLifecycle().addObserver((LifecycleBinding) helper.observer);
    }
}
