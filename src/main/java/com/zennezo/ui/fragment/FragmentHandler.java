/*
 * Delivers messages on the main thread to a weakly held fragment, and holds them as MessageShadow
 * snapshots while the fragment has been collected or its state is saved. Subclasses act on
 * messages in onHandleMessage. onResume sends the held snapshots again through this handler.
 * onDestroyView sets the destroyed flag, so later messages are dropped, and then empties the
 * queue.
 */
package com.zennezo.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.zennezo.ui.MessageShadow;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public abstract class FragmentHandler<T extends Fragment> extends Handler {

    public final WeakReference<T> fragmentRef;
    public final String className;
    public final Queue<MessageShadow> pendingMessages = new LinkedList<>();

    public boolean destroyed;

    public FragmentHandler(T fragment) {
        super(Looper.getMainLooper());
        fragmentRef = new WeakReference<>(fragment);
        className = getClass().getName();
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (destroyed) {
            return;
        }
        T fragment = fragmentRef.get();
        // A null reference means the fragment was collected; isStateSaved is true after the
        // fragment's state has been saved, so the message is kept for later instead of being
        // handled now.
        if (fragment == null || fragment.isStateSaved()) {
            // Fragment is not available.
            pendingMessages.add(MessageShadow.from(msg));
        } else {
            onHandleMessage(fragment, msg);
        }
    }

    public abstract void onHandleMessage(T fragment, Message msg);


    public void removePending() {
        pendingMessages.clear();
    }

    public void onDestroyView() {
        new StringBuilder()
                .append("Recycling pending count:")
                .append(pendingMessages.size());
        // The flag is set before clearing, so messages still waiting in the looper are dropped by
        // handleMessage rather than queued again.
        destroyed = true;
        pendingMessages.clear();
    }

    public void onResume() {
        new StringBuilder()
                .append("Pending count:")
                .append(pendingMessages.size());

        while (true) {
            MessageShadow pending = pendingMessages.poll();
            if (pending == null) {
                break;
            }
            // Each snapshot is rebuilt against this handler and posted to the looper instead of
            // being handled inline. This loop therefore ends once the queue is empty, even if the
            // fragment's state is saved again.
            pending.get(this).sendToTarget();
        }
    }
}
