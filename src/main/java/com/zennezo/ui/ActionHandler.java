/*
 * Delivers action results to an activity through the main-thread handler base. postAction and
 * postActionDelayed queue a Message whose what is the action id and whose obj is the Bundle, and
 * onHandleMessage unpacks them into the activity's onActionComplete.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

public class ActionHandler<T extends BaseActivity & ActionHandler.Callback>
        extends ActivityFragmentHandler<T> {

    public ActionHandler(T activity) {
        super(activity);
    }

    @Override
    public void onHandleMessage(T activity, Message msg) {
        // The cast expects obj to be the Bundle set by the post methods; a null Bundle reaches the
        // callback as null.
        activity.onActionComplete(msg.what, (Bundle) msg.obj);
    }

    public void postAction(int actionId, Bundle data) {
        obtainMessage(actionId, data).sendToTarget();
    }

    public void postActionDelayed(int actionId, Bundle data, long delayMillis) {
        sendMessageDelayed(obtainMessage(actionId, data), delayMillis);
    }

    public interface Callback {
        void onActionComplete(int actionId, @Nullable Bundle data);
    }

}
