/*
 * Turns each push message into a RemoteMessageAction over a copy of its data, with notification
 * fields added under local keys, and appends it to pendingBatch under lock. A batch holding five
 * commands is executed before the next message starts a new one; the rest waits for flushBatch,
 * which onDestroy also calls. Every message re-arms a delayed message 0 on a main-looper handler
 * built around WeakCallbackHandler. onNewToken hands the token to tracking and may request a
 * community sync.
 */
package com.zennezo.notification;

import app.community.CommandBatch;

import app.notification.RemoteMessageAction;
import app.notification.WeakCallbackHandler;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Objects;

import app.account.AccountUtil;

import com.zennezo.tracking.TrackingManager2;

import app.sync2.CommunitySyncAdapter;

import app.feed.model.AccountSettings;

/**
 * Background remote messages handler.
 * Incoming messages are collected into batches of commands that are submitted
 * when a batch is full or shortly after the last message.
 */
public class WteFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Guards pendingBatch; held by flushBatch and by the append in onMessageReceived.
     */
    public final Object lock = new Object();
    /**
     * Null when nothing is pending; set to a fresh batch when the first message arrives or a full
     * batch is flushed.
     */
    public CommandBatch pendingBatch;
    public Handler handler;

    public WteFirebaseMessagingService() {
        super();
    }

    public static void logMessage(RemoteMessage msg) {
        msg.getMessageType();
        msg.getMessageId();
        msg.getFrom();
        Objects.toString(msg.getData());
        if (msg.getNotification() != null) {
            new StringBuilder("\n -- title=")
                    .append(msg.getNotification().getTitle())
                    .append("\n -- body=")
                    .append(msg.getNotification().getBody())
                    .append("\n -- link=")
                    .append(msg.getNotification().getLink());
        }
    }

    public final void flushBatch() {
        synchronized (lock) {
            if (pendingBatch != null) {
                pendingBatch.commands.size();
                // Runs with the application context, then the field is cleared so the next message
                // starts a new batch.
                pendingBatch.execute(getApplicationContext(), null);
                pendingBatch = null;
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper(),
                new WeakCallbackHandler(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The pending delayed message is dropped before the final flush, so nothing is left queued
        // for a destroyed service.
        handler.removeMessages(0);
        flushBatch();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Cancel the pending timer; the finally block re-arms it, so it counts from the last
        // message: messages at 0 s and 2 s leave one firing at 5 s.
        handler.removeMessages(0);
        try {
            logMessage(remoteMessage);

            // A mutable copy, so local keys can be added without touching the message's own map.
            HashMap<String, String> data = new HashMap<>(remoteMessage.getData());
            RemoteMessage.Notification n = remoteMessage.getNotification();
            if (n != null) {
                data.put("com.zennezo.notification.local.title", n.getTitle());
                data.put("com.zennezo.notification.local.body", n.getBody());

                Uri uri = n.getImageUrl();
                if (uri != null) {
                    data.put("com.zennezo.notification.local.image_url", uri.toString());
                }

                data.put("com.zennezo.notification.local.priority",
                        String.valueOf(remoteMessage.getPriority()));
                data.put("com.zennezo.notification.local.sound", n.getSound());
                data.put("com.zennezo.notification.local.channel", n.getChannelId());
            }

            synchronized (lock) {
                // Cap of five: the sixth message in a window flushes the first five and starts a
                // new batch, so seven messages give one batch of five and then one of two.
                if (pendingBatch == null || pendingBatch.commands.size() >= 5) {
                    // Java monitors are reentrant, so flushBatch can take the lock already held
                    // here.
                    flushBatch();
                    pendingBatch = new CommandBatch();
                }
                final CommandBatch commonBatch = pendingBatch;

                RemoteMessageAction action = new RemoteMessageAction(data);
                commonBatch.commands.add(action);
                // Keeps commandArgs the same length as commands, one null argument per command.
                commonBatch.commandArgs.add(null);
            }
        } finally {
            // Terminate batching by deferred message
            handler.sendEmptyMessageDelayed(0, 3_000); // 3 seconds
        }
    }

    @Override
    public final void onNewToken(String s) {
        /*
         * Pass the new token to the trackers that take one (AppsFlyer uninstall tracking, when
         * its sender ID is configured).
         */
        Context appContext = getApplicationContext();
        // The tracker gets every token, even an empty one; only the sync below needs a non-empty
        // token.
        TrackingManager2.getInstance(appContext).onNewFcmToken(s);

        if (!TextUtils.isEmpty(s)) {
            AccountSettings settings = AccountSettings.fromStore(
                    AccountUtil.getProfile(appContext));
            if (settings.shouldSync(1)) {
                Bundle extras = new Bundle(3);
                extras.putInt(CommunitySyncAdapter.SYNC_TYPE_KEY, 1);

                Account account = settings.account;
                boolean activeSync = ContentResolver.isSyncActive(account, "com.zennezo.provider.community");

                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                // Expedite only when no sync is running
                if (!activeSync) {
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                }

                ContentResolver.requestSync(account, "com.zennezo.provider.community", extras);
            }
        }
    }
}
