/*
 * Loads native ad entries in the background on a shared thread pool and wraps either the entries
 * or the failure status in an Outcome. Each load runs a DFP native ads command built from the
 * options. The running command is recorded under a lock so that cancelLoadInBackground can tell it
 * to stop. A main-thread timeout runnable is re-armed on every forced load and removed on reset,
 * and when it fires it reports a content change. Released results have their entries recycled
 * unless recycling is switched off.
 */
package com.zennezo.ad;

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.bridge.status.ResultStatus;
import app.build.ResultLoader;
import app.community.ListBundleResult;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.OperationCanceledException;

import com.zennezo.utils.Outcome;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdLoader extends ResultLoader {

  /**
   * Numbers the worker threads so that each thread name is distinct.
   */
  private static final AtomicInteger sPoolWorkerNumber = new AtomicInteger(0);
  /**
   * Keeps three core threads and adds more, up to 50, only once the 30-slot queue is full, with
   * extra threads idling for one second. A task offered when both are full is rejected, and the
   * forceLoad override catches that rejection.
   */
  public static final ThreadPoolExecutor EXECUTOR =
      new ThreadPoolExecutor(3,
          50,
          1L, TimeUnit.SECONDS,
          new LinkedBlockingQueue<>(30),
          new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
              return new Thread(r, "[NativeAdAsyncTask #"
                  + sPoolWorkerNumber.getAndIncrement()
                  + "]");
            }
          });

  public final long timeoutMillis;
  public final AdOptions options;
  public final Handler handler;
  /**
   * Guards currentCommand, which the loading thread writes and the cancelling thread reads.
   */
  public final Object lock = new Object();
  public AbstractNativeAdCommand currentCommand;
  /**
   * Read by onReleaseResources: when this is false, released results keep their entries
   * unrecycled.
   */
  public boolean recyclingAllowed = true;
  public final RunnableDispatcher timeoutRunnable =
      new RunnableDispatcher(this, RunnableDispatcher.NATIVE_AD_LOADER_TIMEOUT_ACTION);

  public NativeAdLoader(@NonNull Context context, @NonNull AdOptions options) {
    super(context);
    this.options = options;
    handler = new Handler(Looper.getMainLooper());
    // 55 minutes
    this.timeoutMillis = 3300000L;
  }

  @NonNull
  public AdOptions getOptions() {
    return options;
  }

  /**
   * Copies all status extras, including the status code and message keys read in loadInBackground,
   * into the bundle that the error outcome is built from.
   */
  private static void fillError(Bundle dst, ListBundleResult src) {
    dst.putAll(src.extras);
  }

  @SuppressWarnings("SameParameterValue")
  private <T extends AbstractNativeAdCommand> ListBundleResult call(Context context, T command) {
    synchronized (lock) {
      currentCommand = command;
    }
    ListBundleResult commandResult = command.call(context);
    synchronized (lock) {
      currentCommand = null;
    }
    return commandResult;
  }

  @NonNull
  @Override
  public Executor getExecutor() {
    return EXECUTOR;
  }

  public void setRecyclingAllowed(boolean recyclingAllowed) {
    this.recyclingAllowed = recyclingAllowed;
  }

  public boolean isRecyclingAllowed() {
    return recyclingAllowed;
  }

  @Override
  public void onReleaseResources(@NonNull Object result) {
    // Expects every result to be an Outcome. Its value is either null, as on an error outcome, or
    // the entry list produced by loadInBackground.
    Outcome outcome = (Outcome) result;
    if (recyclingAllowed) {
      //noinspection unchecked
      List<DFPAdEntry> data = (List<DFPAdEntry>) outcome.getValue();
      if (data != null) {
        for (DFPAdEntry item : data) {
          item.recycle();
        }
      }
    }
  }

  @Override
  public void cancelLoadInBackground() {
    getLogTag();
    synchronized (lock) {
      AbstractNativeAdCommand command = currentCommand;
      if (command != null) {
        command.onCancelCommand();
      }
    }
  }

  // Invoked by RunnableDispatcher when the timeout runnable fires.
  public static void handleTimeout(NativeAdLoader loader) {
    loader.onTimeout();
  }

  private void onTimeout() {
    getLogTag();
    // Reports a content change so that a fresh set of ads is fetched once the timeout has elapsed.
    onContentChanged();
  }

  @Override
  public void onForceLoad() {
    super.onForceLoad();
    getLogTag();
    // Removing the runnable before posting it leaves a single pending timeout, so repeated forced
    // loads restart the countdown instead of stacking runnables.
    if (timeoutMillis > 0) {
      handler.removeCallbacks(timeoutRunnable);
      handler.postDelayed(timeoutRunnable, timeoutMillis);
    }
  }

  @Override
  public void onReset() {
    super.onReset();
    getLogTag();
    if (timeoutMillis > 0) {
      // Drops the pending timeout so that a reset loader is not told about a content change later.
      handler.removeCallbacks(timeoutRunnable);
    }
  }

  @Override
  public void forceLoad() {
    try {
      super.forceLoad();
    } catch (RejectedExecutionException re) {
      Log.e(getLogTag(), "Reject request");
      // Delivers status 500 with the rejection as its cause, so callers still get a result when
      // the pool is saturated.
      deliverResult(new Outcome(500, re, ""));
    }
  }

  @Override
  public Outcome loadInBackground() {
    // Stops before any command starts if the load was already cancelled.
    // OperationCanceledException is the signal for a cancelled background load.
    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        getLogTag();
        throw new OperationCanceledException();
      }
    }

    final Context context = getContext();
    Bundle extras = new Bundle();
    ListBundleResult dfpResult = call(context, new DFPNativeAdsCommand(options));
    List<DFPAdEntry> value = dfpResult.widgets;
    Outcome outcome;
    // A null or empty entry list counts as a failure. The outcome then takes its status code and
    // message from the command's extras, and the message also becomes the exception text.
    if (value == null || value.isEmpty()) {
      fillError(extras, dfpResult);
      final String message = extras.getString(ResultStatus.MESSAGE_KEY);
      outcome = new Outcome(
          extras.getInt(ResultStatus.STATUS_CODE_KEY),
          new Exception(message),
          message);
    } else {
      outcome = new Outcome(value);
    }

    getLogTag();
    return outcome;
  }
}
