/*
 * A Runnable that carries a target object and an action code. Running it passes the target to
 * NativeAdLoader.handleTimeout, so the target must be a NativeAdLoader or the cast fails.
 */
package com.zennezo.ad;

public final class RunnableDispatcher implements Runnable {
  static final int NATIVE_AD_LOADER_TIMEOUT_ACTION = 3;

  public final Object arg;
  public final int action;

  public RunnableDispatcher(Object arg, int action) {
    this.action = action;
    this.arg = arg;
  }

  @Override
  public final void run() {
    switch (action) {
      // NATIVE_AD_LOADER_TIMEOUT_ACTION is the only action the project posts.
      default:
        NativeAdLoader.handleTimeout((NativeAdLoader)arg);
        break;
    }
  }
}
