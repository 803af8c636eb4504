/*
 * Copies a Message's fields into a plain object, so they can be read after the Message itself is
 * reused. The data gets its own Bundle copy, while obj stays the same reference.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.os.Message;

/**
 * Snapshot of the {@link Message} essential values.
 */
public final class MessageSnapshot {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    public Bundle data;

    public static MessageSnapshot fromMessage(Message msg) {
        MessageSnapshot ms = new MessageSnapshot();
        ms.what = msg.what;
        ms.arg1 = msg.arg1;
        ms.arg2 = msg.arg2;
        ms.obj = msg.obj;
        ms.data = new Bundle(msg.getData());
        return ms;
    }
}
