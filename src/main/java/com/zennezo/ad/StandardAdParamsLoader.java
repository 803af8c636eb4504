/*
 * Builds the standard ad parameter bundle for an account in the background, from the account
 * profile and AdManager. The Helper packs the account and the tracking flag into loader arguments.
 * Its callback unpacks them into a new loader, and the finished bundle goes to onStandardAdParams.
 * A failure while building is logged and yields null, which the callback replaces with an empty
 * bundle.
 */
package com.zennezo.ad;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.build.ResultLoader;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.log.CrashLog;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.utils.BaseLoaderHelper;

public class StandardAdParamsLoader extends ResultLoader {
  public final Account account;
  public final boolean trackingAllowed;

  public StandardAdParamsLoader(
      @NonNull Context context,
      @NonNull Account account,
      boolean trackingAllowed) {
    super(context);
    this.account = account;
    this.trackingAllowed = trackingAllowed;
  }

  @Override
  public Bundle loadInBackground() {
    // Stays null when profile creation or parameter building throws, so a failure is logged and
    // does not end the load with an exception.
    Bundle standardParams = null;
    try {
      Context context = getContext();
      AccountProfile profile = AccountUtil.createProfile(context, account);
      standardParams =
          AdManager.getInstance(context).buildStandardParameters(profile, trackingAllowed);
    } catch (Exception ex) {
      CrashLog.logErrorWithCause("StandardAdParamsLoader", "Unable to build params", ex);
    }
    return standardParams;
  }

  public static abstract class Helper extends BaseLoaderHelper {

    public Helper(@NonNull Context context, @NonNull LoaderManager loaderManager, int loaderId) {
      super(context, loaderManager, loaderId);
    }

    public void load(@NonNull Account account, boolean trackingAllowed) {
      // The capacity matches the two entries put below, and their keys must match the ones
      // onCreateLoader reads.
      final Bundle args = new Bundle(2);
      args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
      args.putBoolean(IntentActions.EXTRA_TRACKING_ALLOWED, trackingAllowed);
      load(args, true);
    }

    public abstract void onStandardAdParams(@NonNull Bundle params);

    @Override
    public LoaderManager.LoaderCallbacks onCreateLoaderCallback() {
      return loaderCallback;
    }

    public final LoaderManager.LoaderCallbacks<Bundle> loaderCallback =
        new LoaderManager.LoaderCallbacks<Bundle>() {
      @Override
      public void onLoadFinished(@NonNull Loader<Bundle> loader, Bundle data) {
        if (loader.getId() == getLoaderId()) {
          // Bundle.EMPTY replaces a null result, so subclasses never receive null. That bundle is
          // shared, so it must not be modified.
          onStandardAdParams(data != null ? data : Bundle.EMPTY);
        }
      }

      @Override
      @NonNull
      public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        // Only this helper's own loader id produces a loader.
        if (id == getLoaderId()) {
          ResultLoader loader =
              new StandardAdParamsLoader(
                  getContext(),
                  AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class),
                  args.getBoolean(IntentActions.EXTRA_TRACKING_ALLOWED, true));
          return loader;
        }
        return null;
      }

      @Override
      public void onLoaderReset(@NonNull Loader<Bundle> loader) {
      }
    };
  }
}
