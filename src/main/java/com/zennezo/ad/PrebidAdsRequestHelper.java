/*
 * Acts as the Prebid bidder, and its cancellation state is shared under one lock between cancel,
 * execute and the static isActive check. execute registers a ConditionalBidderCallback whose
 * condition is BidderFunction action 1, which evaluates isActive on this helper. cancel reports an
 * error to the registered callback at most once.
 */
package com.zennezo.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.jetbrains.annotations.NotNull;
import org.prebid.mobile.api.data.BidInfo;

final class PrebidAdsRequestHelper implements Bidder {

  /**
   * Guards canceled and callback, so that cancel and execute always see a consistent pair.
   */
  public final Object lock = new Object();

  @NonNull
  public final String logTag;

  public boolean canceled = false;
  public ConditionalBidderCallback callback;

  public PrebidAdsRequestHelper(
      @NonNull Context context,
      @NonNull String adUnitId,
      String adFormat,
      AdSize adSize) {
    // Only the ad unit id is kept, and it serves as the log tag. The context, format and size are
    // not stored.
    this.logTag = adUnitId;
  }

  // Condition for the bidder callback: true while not canceled.
  public static Boolean isActive(PrebidAdsRequestHelper helper) {
    return helper.isNotCanceled();
  }

  private boolean isCanceled() {
    synchronized (lock) {
      return canceled;
    }
  }

  @NonNull
  private String getLogTag() {
    return logTag;
  }

  private Boolean isNotCanceled() {
    return !isCanceled();
  }

  @Override
  public void cancel() {
    synchronized (lock) {
      // The flag makes cancellation idempotent: a second cancel neither changes state nor notifies
      // the callback again.
      if (!canceled) {
        canceled = true;
        Callback cb = callback;
        if (cb != null) {
          cb.onError(this);
        }
      }
    }
  }

  @Override
  public void execute(@NotNull Callback cb) {
    getLogTag();
    final ConditionalBidderCallback conditionalCallback;
    synchronized (lock) {
      // When cancelled before execution, the caller's callback gets the error directly and nothing
      // is registered.
      if (canceled) {
        cb.onError(this);
        return;
      }
      // Stores the wrapper so that a later cancel can report through it. Action 1 makes
      // BidderFunction query this helper's isActive.
      callback = conditionalCallback =
          new ConditionalBidderCallback(cb, new BidderFunction(this, 1));
    }
    conditionalCallback.onError(this);
  }

  public static class Result implements Bidder.Result {

    public Result(@NonNull BidInfo result) {
    }

    private void copyParameters(@NonNull BidInfo src, @NonNull AdManagerAdRequest.Builder dst) {
      throw null;
    }

    @Override
    public void apply(@NotNull AdManagerAdRequest.Builder dst, StringBuilder log) {
      copyParameters(null, dst);
      if (log != null) {
        log.append("\n- PrebidParams=[");
        throw null;
      }
    }

    @Override
    public void recycle() {

    }
  }
}
