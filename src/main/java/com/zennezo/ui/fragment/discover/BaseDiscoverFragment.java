/*
 * A base fragment that shows failed page loads as retry snackbars keyed by request code and reruns
 * the failed loads on retry. showError records the helper and its failed start page, builds an
 * indefinite snackbar and shows it only when the menu is visible and no other error snackbar is
 * shown or queued. Tapping Retry goes through RetryClickListener, which drops each error entry and
 * calls onErrorActionClick. That method reloads all pending helpers for request codes 5 and 6 when
 * the fragment is resumed. Subclasses supply the view the snackbars attach to.
 */
package com.zennezo.ui.fragment.discover;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.fragment.BaseAccountFragment;
import com.zennezo.ui.fragment.BasicPageLoadHelper;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.PagedLoaderResponse;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A base class for Discover screen.
 */

public abstract class BaseDiscoverFragment extends BaseAccountFragment {
    /**
     * Entries are keyed by request code, so a second showError with the same code replaces the
     * stored entry.
     */
    public final SparseArrayCompat<ErrorEntry> errors = new SparseArrayCompat<>();
    /**
     * One element is added per showError call, and the list is cleared only when a retry actually
     * reloads.
     */
    public List<BasicPageLoadHelper> pendingHelpers = new ArrayList<>();
    /**
     * Start page of the failed load for each pending helper.
     */
    private final Map<BasicPageLoadHelper, Integer> helperStartPages = new HashMap<>();

    /**
     * An entry counts as visible if its snackbar is showing or queued, which limits error
     * snackbars to one on screen at a time.
     */
    private boolean hasVisibleError(SparseArrayCompat<ErrorEntry> errors) {
        for (int i = errors.size() - 1; i >= 0; --i) {
            ErrorEntry entry = errors.valueAt(i);
            if (entry != null && entry.snackbar.isShownOrQueued()) {
                return true;
            }
        }
        return false;
    }

    private void dismissSnackbar(int requestCode, @NonNull CustomSnackbar snackbar) {
        snackbar.dismiss();
    }

    private void showSnackbar(int requestCode, @NonNull CustomSnackbar snackbar) {
        snackbar.show();
    }

    /**
     * Does nothing when no entry exists for the code.
     */
    public final void dismissError(int requestCode) {
        ErrorEntry entry = errors.get(requestCode);
        if (entry != null) {
            dismissSnackbar(requestCode, entry.snackbar);
            errors.remove(requestCode);
        }
    }

    /**
     * For example, with helper A pending at page 3 and B at page 0, a retry for code 5 calls
     * A.load(3) and B.load(0); startPage is used only when a helper has no recorded page. When the
     * check fails, the pending helpers are kept.
     */
    public void onErrorActionClick(int requestCode, int startPage) {
        // Only the loaders with ids 5 and 6 are retried
        if ((requestCode == 5 || requestCode == 6) && isResumed() && !pendingHelpers.isEmpty()) {
            for (BasicPageLoadHelper helper : pendingHelpers) {
                Integer helperStartPage = helperStartPages.get(helper);
                helper.load(helperStartPage != null ? helperStartPage : startPage);
            }
            pendingHelpers.clear();
            helperStartPages.clear();
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showError(int requestCode, @NonNull LoaderResponse<?> response, BasicPageLoadHelper helper) {
        pendingHelpers.add(helper);

        // The cast requires a PagedLoaderResponse; any other response type throws
        // ClassCastException here.
        int startPage = ((PagedLoaderResponse)response).getStartPage();
        helperStartPages.put(helper, startPage);
        // -2: indefinite duration
        CustomSnackbar snackbar = SnackbarUtil.makeWithAction(getSnackbarInflationView(),
            response.getMessage(), -2,
            R.color.secondary4_5, R.string.retry, new RetryClickListener(this));
        ErrorEntry entry = new ErrorEntry(snackbar, requestCode, startPage);
        // When the check fails, the snackbar is only stored and is not shown by this method.
        if (isMenuVisible() && !hasVisibleError(errors)) {
            showSnackbar(requestCode, snackbar);
        }
        errors.put(requestCode, entry);
    }

    public static class ErrorEntry {
        public final CustomSnackbar snackbar;
        public final int requestCode;
        public final int startPage;

        public ErrorEntry(@NonNull CustomSnackbar snackbar, int requestCode, int startPage) {
            this.snackbar = snackbar;
            this.requestCode = requestCode;
            this.startPage = startPage;
        }
    }

    public static class RetryClickListener extends WeakSnackbarActionClickListener<BaseDiscoverFragment> {

        public RetryClickListener(BaseDiscoverFragment  fragment) {
            super(fragment);
        }

        @Override
        public void onClick(View v, @NonNull BaseDiscoverFragment fragment) {
            // Iterating backwards keeps the remaining lower indices valid while entries are
            // removed.
            for (int i = fragment.errors.size() - 1; i >= 0; --i) {
                ErrorEntry entry = fragment.errors.valueAt(i);
                if (entry != null) {
                    fragment.errors.remove(entry.requestCode);
                    // After the first retry that reloads, pendingHelpers is empty, so calls for
                    // later entries reload nothing.
                    fragment.onErrorActionClick(entry.requestCode, entry.startPage);
                }
            }
        }
    }

    /**
     * The view the error snackbars are created on.
     */
    public abstract View getSnackbarInflationView();
}
