/*
 * Main-looper Handler that hands messages to its activity only while the activity is still
 * reachable and allows fragment transactions. Otherwise each message is stored as a copy and
 * replayed when onResumeFragments runs. The activity is held weakly, and once onDestroy has run
 * every arriving message is dropped.
 */
package com.zennezo.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public abstract class ActivityFragmentHandler<T extends BaseActivity> extends Handler {

    public final Queue<MessageShadow> pendingMessages;
    public final WeakReference<T> activityRef;
    public final String tag;
    public boolean destroyed;

    public ActivityFragmentHandler(T activity) {
        super(Looper.getMainLooper());
        this.pendingMessages = new LinkedList<>();
        this.activityRef = new WeakReference<>(activity);
        this.tag = getClass().getName();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (destroyed) {
            return;
        }
        T activity = activityRef.get();
        if (activity != null && activity.allowFragmentTransaction()) {
            onHandleMessage(activity, msg);
        } else {
            // A copy is stored because the Looper recycles the Message once handleMessage returns.
            pendingMessages.add(MessageShadow.from(msg));
        }
    }

    public abstract void onHandleMessage(T activity, Message msg);

    public void removePending() {
        pendingMessages.clear();
    }

    public void onDestroy() {
        new StringBuilder().append("Recycling pending count:").append(pendingMessages.size());
        // Setting destroyed makes handleMessage drop anything still queued or posted later.
        destroyed = true;
        pendingMessages.clear();
    }

    public void onResumeFragments() {
        new StringBuilder().append("Pending count:").append(pendingMessages.size());
        MessageShadow msg;
        while ((msg = pendingMessages.poll()) != null) {
            // Replayed messages are sent again rather than handled inline, so each passes
            // handleMessage's checks anew and may be stored again.
            msg.get(this).sendToTarget();
        }
    }

}
