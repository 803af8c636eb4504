/*
 * Hosts a HomeFeedFragment in a container that has no toolbar of its own. The fragment gets the
 * argument bundle that the static start helpers wrap under FRAGMENT_ARGS_KEY, and it is added only
 * when no fragment with FRAGMENT_TAG exists, so a fragment restored after recreation is kept.
 * setupToolbar installs a toolbar handed in from outside as the action bar with no title. The up
 * action opens the parent activity, or StartupActivity when there is none, on a fixed page.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ads2.AdPlacement;
import app.consent.ConsentDataHelper;
import app.consent.util.IntentActions;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.HomeFeedFragment;

public class DailyReadsActivity extends BaseMenuActivity implements ActionBarHelper {
    public static final String FRAGMENT_TAG = DailyReadsActivity.class.getName() + ".FRAGMENT";
    public static final String FRAGMENT_ARGS_KEY = DailyReadsActivity.class.getName() + ".FRAGMENT_ARGS";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_act_no_toolbar_self_managed_container);

        // The extras are expected to come from startWithBundle; an intent without extras makes
        // getExtras return null.
        Bundle rootArgs = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            // A missing inner bundle yields null arguments for the fragment.
            Bundle fragmentArgs = rootArgs.getBundle(FRAGMENT_ARGS_KEY);
            Fragment fragment = new HomeFeedFragment();
            fragment.setArguments(fragmentArgs);
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        ConsentDataHelper helper = new ConsentDataHelper(this, 9);
        helper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer), null, true);
        getLifecycle().addObserver((LifecycleBinding) helper.observer);
    }

    /**
     * The feed mode is stored as the enum constant's name, and a null account is stored as is.
     * Every value is placed in the fragment's own argument bundle.
     */
    public static void start(@NonNull Context context,
                             @Nullable Account account,
                             @NonNull AdPlacement adPlacement,
                             @NonNull String prodCodeParam,
                             long date,
                             int feedTypeHint,
                             long activateFromDate,
                             long activateToDate,
                             long deactivateFromDate,
                             @NonNull Bundle productsArgs,
                             boolean promoEligible) {
        Bundle args = new Bundle();
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
        args.putString(HomeFeedFragment.FEED_MODE_KEY, adPlacement.name());
        args.putString(HomeFeedFragment.TITLE_KEY, prodCodeParam);
        args.putLong(IntentActions.EXTRA_DATE, date);
        args.putLong(IntentActions.EXTRA_ACTIVATE_FROM_DATE, activateFromDate);
        args.putLong(IntentActions.EXTRA_ACTIVATE_TO_DATE, activateToDate);
        args.putLong(IntentActions.EXTRA_CHILD_ID, deactivateFromDate);
        args.putInt(HomeFeedFragment.PREGNANCY_PASSED_DAYS_KEY, feedTypeHint);
        args.putBundle(HomeFeedFragment.AD_EXTRA_PARAMS_KEY, productsArgs);
        args.putBoolean(IntentActions.EXTRA_DISPLAYABLE, promoEligible);
        startWithBundle(context, args);
    }

    /**
     * Sets a fixed feed mode string and leaves out the account and date keys that start writes, so
     * the fragment finds them absent.
     */
    public static void startTryingToConceive(
            @NonNull Context context,
            @NonNull String prodCodeParam,
            int articleCategory,
            boolean promoEligible) {
        Bundle args = new Bundle();
        args.putString(HomeFeedFragment.FEED_MODE_KEY, "TRYING_TO_CONCEIVE");
        args.putString(HomeFeedFragment.TITLE_KEY, prodCodeParam);
        args.putInt(HomeFeedFragment.FEED_TYPE_KEY, articleCategory);
        args.putBoolean(IntentActions.EXTRA_DISPLAYABLE, promoEligible);
        startWithBundle(context, args);
    }

    public static void startWithBundle(@NonNull Context context, @NonNull Bundle args) {
        Intent intent = new Intent(context, DailyReadsActivity.class);
        // Wraps the fragment arguments in a bundle with one entry, which onCreate unwraps with
        // getBundle.
        Bundle extras = new Bundle(1);
        extras.putBundle(FRAGMENT_ARGS_KEY, args);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public final void setupToolbar(@NonNull Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // A null title keeps the action bar's title empty while still showing up navigation.
        actionBar.setTitle(null);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The parent comes from the manifest when one is declared, with StartupActivity as the
            // fallback. Both paths carry MY_PREGNANCY as the page to open, and finish removes this
            // screen from the back stack.
            Intent intent = NavUtils.getParentActivityIntent(this);
            if (intent == null) {
                intent = new Intent(this, StartupActivity.class);
            }
            intent.putExtra(MainActivity.OPEN_PAGE_EXTRA, "MY_PREGNANCY");
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
