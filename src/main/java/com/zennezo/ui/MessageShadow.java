package com.zennezo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Copy of a {@code Message}'s contents that can be turned back into a {@code Message} later.
 */
public class MessageShadow {

    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    public Bundle data;

    /**
     * The data Bundle is copied so later changes to the message do not reach the shadow; obj is
     * kept by reference.
     */
    public static MessageShadow from(Message msg) {
        MessageShadow shadow = new MessageShadow();
        shadow.what = msg.what;
        shadow.arg1 = msg.arg1;
        shadow.arg2 = msg.arg2;
        shadow.obj = msg.obj;
        Bundle data = msg.getData();
        shadow.data = new Bundle(data);
        return shadow;
    }

    /**
     * The shadow's Bundle is set as-is, so messages from repeated calls share it.
     */
    public Message get(Handler handler) {
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        msg.setData(data);
        return msg;
    }
}
