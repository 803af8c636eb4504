/*
 * Receives a message code and its Bundle payload from a message handler.
 */
package com.zennezo.ui;

import android.os.Bundle;

public interface MessageListener {
    void onMessage(int messageId, Bundle data);
}
