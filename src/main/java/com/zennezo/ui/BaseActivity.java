package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;

import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.ui.fragment.CommunityFragment;
import com.zennezo.ui.fragment.CreateAccountFragment;
import com.zennezo.ui.fragment.FragmentCallbackHolder;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.ui.fragment.StageDetailFragment;
import com.zennezo.ui.fragment.WebViewFragment;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.HashSet;

import account.AccountChangeCallback;
import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import app.tracking4.TrackingManager;
import cache.InMemoryStore;
import cache.KeyValueStore;
import cache.StoreProvider;

/**
 * Base for account-aware screens. It keeps the account listener registered for the activity's
 * lifetime, drives the progress menu item and runs fragment back-press handlers.
 */
public abstract class BaseActivity extends TrackingBaseActivity implements StoreProvider, ActivityHost {

    /**
     * A HashSet has no iteration order, so when several handlers are pending it is not defined
     * which one gets the back press first.
     */
    public final HashSet<FragmentCallbackHolder> pendingFragments = new HashSet<>();

    public AccountStore accountManager;
    public KeyValueStore viewModel;

    public boolean menuVisible;
    public MenuItem progressMenuItem;

    protected BaseActivity() {
    }

    /**
     * Called when none of the pending handlers consumed the back press event.
     *
     * @return {@code true} if the event is consumed, {@code false} - otherwise.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * The flag is stored even before the menu exists; onPrepareOptionsMenu applies it once the
     * item is inflated.
     */
    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        MenuItem menuItem = progressMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    @Override
    public final void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public final AccountStore getAccountManager() {
        if (accountManager == null) {
            accountManager = AccountHelper.INSTANCE.getInstance(this);
        }
        return accountManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy with the same listener instance and the
        // same cached manager.
        getAccountManager().registerListener(accountListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_progress_indicator, menu);
        progressMenuItem = menu.findItem(R.id.progress_indicator);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so setMenuVisible after destruction does not touch a stale menu item.
        progressMenuItem = null;
        getAccountManager().unregisterListener(accountListener);
        // Releases the references to fragments that never unregistered.
        pendingFragments.clear();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = false;
        MenuItem menuItem = progressMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(menuVisible);
            // Returns true while the progress item is visible, so the menu is shown even if the
            // superclass returns false.
            res = menuVisible;
        }
        return super.onPrepareOptionsMenu(menu) || res;
    }

    @Override
    public final void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    /**
     * <p>Lets every pending handler try to consume the back press event and falls back to
     * {@link #shouldInterceptBack()}.</p>
     *
     * @return {@code true} if the event <b>is handled</b>, {@code false} - otherwise.
     */
    public final boolean handleBackPressed() {
        // Each handler must be a FragmentBackPressHandler whose fragment matches its type; a
        // mismatch throws ClassCastException.
        for (FragmentCallbackHolder callback : pendingFragments) {
            BaseFragment fragment = callback.host;
            boolean handled = false;
            switch (callback.position) {
                // Position 0 returns the stage shown as RESULT_OK and finishes, so it always
                // consumes the press.
                case 0: {
                    StageDetailFragment stageFragment = (StageDetailFragment) fragment;
                    for (Object decoration : stageFragment.decorations) {
                        stageFragment.recyclerView.removeItemDecoration(
                                (RecyclerView.ItemDecoration) decoration);
                    }
                    Activity activity = stageFragment.requireActivity();
                    activity.setResult(Activity.RESULT_OK,
                            new Intent().putExtra(IntentActions.EXTRA_STAGE_INDEX, stageFragment.stageIndex));
                    activity.finishAfterTransition();
                    handled = true;
                    break;
                }
                case 1: {
                    CommunityFragment communityFragment = (CommunityFragment) fragment;
                    WebView webView = communityFragment.webView;
                    // Walks back from the entry before the current one, skipping inline HTML. For
                    // example, with current index 3, entries 2 and 1 inline HTML and entry 0 a
                    // URL, steps ends at -3. The walk gives up unhandled at index below 0 or at an
                    // entry without a URL.
                    if (webView != null && webView.canGoBack()) {
                        WebBackForwardList list = webView.copyBackForwardList();
                        int currentIndex = list.getCurrentIndex();
                        int steps = -1;
                        while (true) {
                            int index = currentIndex + steps;
                            if (index < 0) {
                                break;
                            }
                            WebHistoryItem item = list.getItemAtIndex(index);
                            String url = item == null ? null : item.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                break;
                            }
                            // Skip pages loaded from inline HTML
                            if (url.startsWith("data:text/html")) {
                                steps--;
                                continue;
                            }
                            // Recorded before navigating, so the fragment already knows the page
                            // it is going back to.
                            communityFragment.redirectUrl = url;
                            webView.goBackOrForward(steps);
                            handled = true;
                            break;
                        }
                    }
                    break;
                }
                // Positions 2 and 3 do their work but leave handled false, so the loop goes on and
                // default back handling still follows.
                case 2: {
                    CreateAccountFragment createAccountFragment = (CreateAccountFragment) fragment;
                    createAccountFragment.setUserCredentials(null, null);
                    break;
                }
                case 3: {
                    PostalAddressCaptureFragment captureFragment = (PostalAddressCaptureFragment) fragment;
                    captureFragment.restoreSavedAddress(captureFragment.profileManager.getSavedAddress());
                    TrackingManager tracker = captureFragment.getTracker();
                    tracker.dispatchEvent(null, "Skip_postal_address_capture",
                            tracker.buildScreenParams(captureFragment.getDescription(), "Postal_address"));
                    break;
                }
                case 4: {
                    WebViewFragment webFragment = (WebViewFragment) fragment;
                    // Consumes only when the page has history.
                    if (webFragment.webView != null && webFragment.webView.canGoBack()) {
                        webFragment.webView.goBack();
                        handled = true;
                    }
                    break;
                }
                // Every other position is treated as a NativeArticleFragment2. It only flags a
                // week change on the host and never consumes.
                default: {
                    NativeArticleFragment2 weekFragment = (NativeArticleFragment2) fragment;
                    if (weekFragment.currentWeek != weekFragment.initialWeek) {
                        ((PregnancyWeekDetailsActivity) weekFragment.parentListener)
                                .sharedElementTransitionDisabled = true;
                    }
                    break;
                }
            }
            if (handled) {
                return true;
            }
        }
        // Reached only when no pending handler consumed the press.
        return shouldInterceptBack();
    }

    /**
     * The store is created once and cached; the same instance comes back for this activity's
     * view-model store, including after a configuration change.
     */
    @Override
    @NonNull
    public final KeyValueStore getStore() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(InMemoryStore.class);
        }
        return viewModel;
    }

    public final Account getAccount() {
        return getAccountManager().loadSavedAccount();
    }

    /**
     * Created with the instance so onCreate and onDestroy register and unregister the same object.
     */
    public final AccountChangeCallback accountListener = new AccountChangeCallback(this, 7);
}
