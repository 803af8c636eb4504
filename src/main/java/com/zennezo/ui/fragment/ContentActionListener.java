/*
 * Callbacks that report a ConceptionAttempt being selected, updated or removed.
 */
package com.zennezo.ui.fragment;

import app.ads2.ConceptionAttempt;

public interface ContentActionListener {
    
    void onItemSelected(ConceptionAttempt attempt);
    void onItemUpdated(ConceptionAttempt attempt);
    void onItemRemoved(ConceptionAttempt attempt);
}
