package app.delegate2;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.TimerInfo;
import app.consent.util.IntentActions;
import app.dialog.ChildActivitiesLoader;
import app.dialog.FeedingPromoFragment;
import app.dialog.TrackingSelection;
import app.dialog2.DialogHost;
import app.dialog2.SkinToneDialogFragment;
import app.helpers.AppHelpers;
import app.loaders2.AccountEmailUpdateLoader;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

/**
 * Callbacks whose work depends on kind; target must be the type that kind casts it to. Kind 4 is
 * the breastfeeding timer's session store: target is the "breast_feeding_timer" preferences, which
 * BreastFeedingTimerService writes (saveSession, {@link #putTimer}) and reads back after a restart
 * ({@link #loadSession}). Kind 16, made without a target, holds in {@link #value} the date format of
 * the profile rows' birth dates (SelectableHolder). Kind 28 is the skin tone dialog's body-mode
 * save (target the SkinToneDialogFragment; loader 0, started by its Save button). Kind 24 loads the
 * feeding promo's children (target the FeedingPromoFragment; loader 0) into its selection.
 */
public class ViewCallbacks implements LoaderManager.LoaderCallbacks<Object> {

    public final Object target;
    public final int kind;
    public final Object value;

    public ViewCallbacks(Object target, int kind) {
        this.target = target;
        this.kind = kind;
        this.value = null;
    }

    public ViewCallbacks(int kind) {
        this.target = null;
        this.kind = kind;
        this.value = kind == 16 ? new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()) : null;
    }

    /**
     * The stored session, or null when none is stored. Throws IllegalStateException when a stored
     * timer start lies after elapsedRealtime: the device restarted since, so the running time is
     * lost.
     */
    @Nullable
    public final BreastfeedingSession loadSession(long elapsedRealtime) {
        SharedPreferences prefs = (SharedPreferences) target;
        String guid = prefs.getString("bft_a_guid", null);
        if (guid == null) {
            return null;
        }
        TimerInfo left = getTimer(prefs, true, elapsedRealtime);
        TimerInfo right = getTimer(prefs, false, elapsedRealtime);
        return new BreastfeedingSession(
                prefs.getLong("bft_target_uid", -1L),
                prefs.getLong("bft_target_cid", -1L),
                prefs.getLong("bft_a_cdate", Long.MIN_VALUE),
                prefs.getLong("bft_a_edate", Long.MIN_VALUE),
                guid,
                prefs.getString("bft_a_note", null),
                prefs.getInt("bft_a_side_switch_cnt", 0),
                left,
                right);
    }

    /** Writes one side's timer: true for the left side, false for the right. */
    public static void putTimer(@NonNull SharedPreferences.Editor editor, boolean left, @NonNull TimerInfo timer) {
        String side = left ? "bft_l_" : "bft_r_";
        editor.putLong(side + "first", timer.firstStartRealtime)
                .putLong(side + "last", timer.lastStartRealtime)
                .putLong(side + "total", timer.totalElapsedMilliseconds)
                .putBoolean(side + "running", timer.isRunning);
    }

    @NonNull
    public static TimerInfo getTimer(@NonNull SharedPreferences prefs, boolean left, long elapsedRealtime) {
        String side = left ? "bft_l_" : "bft_r_";
        TimerInfo timer = new TimerInfo(
                prefs.getLong(side + "first", Long.MIN_VALUE),
                prefs.getLong(side + "last", Long.MIN_VALUE),
                prefs.getLong(side + "total", 0L),
                prefs.getBoolean(side + "running", false));
        if (timer.isRunning && timer.lastStartRealtime > elapsedRealtime) {
            throw new IllegalStateException("Timer started before the last boot");
        }
        return timer;
    }
    /**
     * Kind 28, loader 0: stores the picked body tone in the user row (BodyToneId, marked for the
     * next sync), as the registration picker saves it (MultiCallbacks kind 12). No lead source is
     * recorded: the change comes from an article, not from a registration step.
     */
    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        if (kind == 24 && id == 0) {
            // Kind 24: the feeding promo's children with their last feeding status (tracking mode 2,
            // which the promo's TrackingSelection needs), for the signed-in account.
            FeedingPromoFragment fragment = (FeedingPromoFragment) target;
            return new ChildActivitiesLoader(fragment.requireContext(), 2, args.getLong(IntentActions.EXTRA_ACCOUNT_ID));
        }
        if (kind != 28 || id != 0) {
            throw new IllegalArgumentException("Unsupported loader id=" + id + " kind=" + kind);
        }
        SkinToneDialogFragment dialog = (SkinToneDialogFragment) target;
        Account account = AppHelpers.getParcelableCompat(args, SkinToneDialogFragment.ACCOUNT_KEY, Account.class);
        ContentValues values = new ContentValues();
        values.put("mSyncStatusId", 1);
        values.put("BodyToneId", args.getString(SkinToneDialogFragment.VALUE_KEY));
        return new AccountEmailUpdateLoader(dialog.requireContext(), account, values, null, null);
    }

    /**
     * Kind 28: the loader gives the number of updated rows; only 1 counts as saved. A saved tone goes
     * to the host article and the dialog closes, as the child path does (SkinToneSaveCallback);
     * otherwise a toast tells of the failure and the dialog stays open. The loader is destroyed
     * either way, so a recreated dialog doesn't replay the result and Save can run again.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        if (kind == 24) {
            // Kind 24: the loaded selection becomes the promo's tracking status.
            FeedingPromoFragment fragment = (FeedingPromoFragment) target;
            fragment.selection = (TrackingSelection) ((Outcome<?>) data).value;
            fragment.syncParentTab();
            return;
        }
        if (kind != 28) {
            throw new UnsupportedOperationException("No loader for kind " + kind);
        }
        SkinToneDialogFragment dialog = (SkinToneDialogFragment) target;
        if (!dialog.isAdded()) {
            return;
        }
        LoaderManager.getInstance(dialog).destroyLoader(loader.getId());
        if (((Number) data).intValue() != 1) {
            CommonUtils.showToast(2132018589, dialog.requireContext());
            return;
        }
        String toneId = ((AccountEmailUpdateLoader) loader).values.getAsString("BodyToneId");
        // The host must be the article screen, as for the child path.
        NativeArticleFragment2 host = (NativeArticleFragment2) CommonUtils.requireCallbackHost(dialog, DialogHost.class);
        host.onSaveSkinTone(TextUtils.isEmpty(toneId) ? "" : toneId);
        dialog.dismiss();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    /**
     * Kind 15 (target: a product roundup's adapter): the rank a product is tracked with, the
     * 1-based row of the product at productIndex in the roundup's list, text and ad rows counted
     * (as the feeds' product holders rank by adapter position + 1); 0 when it is not shown.
     */
    public final int getRank(int productIndex) {
        app.article.adapter.ProductRoundupAdapter adapter = (app.article.adapter.ProductRoundupAdapter) target;
        app.sync2.ParcelableConfig[] products = adapter.article.options;
        if (products == null || productIndex < 0 || productIndex >= products.length) {
            return 0;
        }
        app.sync2.ParcelableConfig product = products[productIndex];
        java.util.ArrayList<app.adapter2.SectionItem2> rows = adapter.items;
        for (int i = 0; i < rows.size(); i++) {
            app.adapter2.SectionItem2 row = rows.get(i);
            // Product rows are section type 33 and hold the product itself.
            if (row.sectionType == 33 && row.value == product) {
                return i + 1;
            }
        }
        return 0;
    }
}
