/*
 * Ties either the feeding timer service or a back handler to a lifecycle. kind 0 wraps a
 * ConsentDataHelper: on create it builds the ResultForwarder and binds BreastFeedingTimerService,
 * and on destroy it unregisters the forwarder and unbinds. Any other kind wraps a
 * BackButtonBinding: its fragment callback sits in the activity's back handlers from create until
 * destroy. The destroy step of that kind also detaches this observer and clears the holder.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.consent.ConsentDataHelper;
import backbutton.BackButtonBinding;
import app.breastfeeding.TimerBinder;

import com.zennezo.feeding.BreastFeedingTimerService;
import com.zennezo.ui.BaseMenuActivity;
import androidx.core.view.MenuHost;
import com.zennezo.ui.fragment.FragmentCallbackHolder;

/**
 * Lifecycle observer whose work depends on kind: 0 binds the feeding timer service for a
 * ConsentDataHelper, any other value manages fragment callbacks for a BackButtonBinding.
 */
public final class LifecycleBinding implements DefaultLifecycleObserver {

    public final Object payload;
    public final int kind;

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        switch (kind) {
            default: {
                BackButtonBinding holder = (BackButtonBinding) payload;
                // A null host means no handler is added; onDestroy checks the same field, so
                // nothing is removed either.
                MenuHost host = (MenuHost) holder.host;
                if (host != null) {
                    FragmentCallbackHolder fragment = (FragmentCallbackHolder) holder.fragmentCallback;
                    BaseMenuActivity activity = (BaseMenuActivity) host;
                    activity.getBackHandlers().add(fragment);
                }
                break;
            }
            case 0: {
                ConsentDataHelper holder = (ConsentDataHelper) payload;
                FeedingCallback callbacks = (FeedingCallback) holder.callbacks;
                // Initialize result forwarder
                holder.forwarder = new ResultForwarder(callbacks);
                // Bind service
                SessionCallback sessionCallback = (SessionCallback) holder.connection;
                Context context = (Context) holder.context;
                Intent intent = new Intent(context, BreastFeedingTimerService.class);
                // When binding fails, onTrackerUnavailable runs at once, so the callbacks hear of
                // a missing tracker (null) instead of waiting for a connection.
                if (!context.bindService(intent, sessionCallback, Context.BIND_AUTO_CREATE)) {
                    sessionCallback.onTrackerUnavailable();
                }
            }
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        switch (kind) {
            default: {
                BackButtonBinding holder = (BackButtonBinding) payload;
                MenuHost host = (MenuHost) holder.host;
                if (host != null) {
                    FragmentCallbackHolder fragment = (FragmentCallbackHolder) holder.fragmentCallback;
                    BaseMenuActivity activity = (BaseMenuActivity) host;
                    activity.getBackHandlers().remove(fragment);
                    // Clearing host makes a second onDestroy a no-op, because the null check above
                    // skips every step.
                    holder.host = null;
                    holder.fragmentCallback = null;
                    holder.lifecycle.removeObserver(this);
                    holder.lifecycle = null;
                }
                break;
            }
            case 0: {
                ConsentDataHelper holder = (ConsentDataHelper) payload;
                // Unregister forwarder
                TimerBinder binder = (TimerBinder) holder.binder;
                // binder is set only by onTrackerConnected and cleared by onTrackerUnavailable, so
                // the forwarder is unregistered only if it was registered.
                if (binder != null) {
                    ResultForwarder forwarder = (ResultForwarder) holder.forwarder;
                    binder.service.events.unregister(forwarder);
                }
                // Unbind service
                SessionCallback sessionCallback = (SessionCallback) holder.connection;
                ((Context) holder.context).unbindService(sessionCallback);
            }
        }
    }

    public LifecycleBinding(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }
}
