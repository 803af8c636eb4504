package com.zennezo.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * EntryTrackingManager's handler: runs each TrackingCommand at most once per group and id, until
 * clearAccepted forgets the group or a new app start forgets them all (the same rules as
 * app.tracking4.CommandQueue for the newer commands). Delayed commands arrive on the main looper
 * after their delay, unless cancelled first.
 */
public final class ApplicationTracker implements EntryTrackingManager.TrackingCommandHandler, Handler.Callback {
    public final HashMap<String, Set<String>> acceptedByGroup = new HashMap<>();
    public final Object lock = new Object();
    public final Context context;
    public TrackingManager2 tracker;
    public Handler handler;

    public ApplicationTracker(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        this.tracker = TrackingManager2.getInstance(context);
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.obj instanceof TrackingCommand) {
            dispatch((TrackingCommand) msg.obj);
            return true;
        }
        // Any other message is left to the Handler's own handling.
        return false;
    }

    @Override
    public boolean wasAccepted(@NonNull TrackingCommand command) {
        synchronized (lock) {
            Set<String> ids = acceptedByGroup.get(command.getGroupId());
            return ids != null && ids.contains(command.getId());
        }
    }

    /**
     * Forgetting the group's accepted ids lets commands with those ids run again (for example an
     * article's feedback, whose group is the article's guid).
     */
    @Override
    public void clearAccepted(@NonNull String pageName) {
        synchronized (lock) {
            acceptedByGroup.remove(pageName);
        }
    }

    @Override
    public void submit(@NonNull TrackingCommand command) {
        if (!command.isSupported()) {
            // Don't proceed if unsupported command is sent.
            Log.e("ApplicationTracker", "Unsupported command: " + command);
            return;
        }
        if (command.isDelayed()) {
            Message msg = handler.obtainMessage(command.getType(), command);
            handler.sendMessageDelayed(msg, command.getDelay());
        } else {
            dispatch(command);
        }
    }

    /**
     * Only removes a delayed command not yet delivered; commands sent without delay have already
     * run.
     */
    @Override
    public void cancel(@NonNull TrackingCommand command) {
        handler.removeMessages(command.getType(), command);
    }

    @Override
    public void onStart() {
        // Nothing is held back while the app is in the foreground.
    }

    /** Delayed commands still waiting when the app goes to the background are dropped. */
    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
    }

    /** A new app start forgets every accepted id, so impressions are reported again. */
    @Override
    public void handleAppStart() {
        synchronized (lock) {
            acceptedByGroup.clear();
        }
    }

    public void dispatch(@NonNull TrackingCommand command) {
        boolean accepted;
        String groupId = command.getGroupId();
        String id = command.getId();
        // Checking and adding under one lock means two dispatches of the same id run only once.
        synchronized (lock) {
            Set<String> ids = acceptedByGroup.get(groupId);
            if (ids == null) {
                ids = new HashSet<>();
                acceptedByGroup.put(groupId, ids);
            }
            accepted = !ids.add(id);
        }
        if (accepted) {
            return;
        }
        command.execute(context, tracker);
    }
}
