/*
 * Lets a fragment post numbered actions with an optional Bundle to the message queue, now or
 * delayed, and get each back through onActionComplete.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ActionHandler<T extends Fragment & ActionHandler.Callback> extends FragmentHandler<T> {

    public interface Callback {
        void onActionComplete(int actionId, @Nullable Bundle args);
    }

    public ActionHandler(T host) {
        super(host);
    }

    @Override
    public void onHandleMessage(T host, Message msg) {
        // Message.what carries the action id and obj carries the Bundle; null args arrive as null.
        host.onActionComplete(msg.what, (Bundle)msg.obj);
    }

    public void postAction(int actionId, Bundle args) {
        obtainMessage(actionId, args).sendToTarget();
    }

    public void postActionDelayed(int actionId, Bundle args, long delayMillis) {
        sendMessageDelayed(obtainMessage(actionId, args), delayMillis);
    }
}
