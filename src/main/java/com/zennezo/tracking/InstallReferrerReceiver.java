/*
 * Passes broadcasts whose action is the Play Store install-referrer action, together with the
 * context, to an external library call; null intents and any other action are ignored.
 */
package com.zennezo.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            if(TextUtils.equals("com.android.vending.INSTALL_REFERRER", intent.getAction())){
                com.adobe.mobile.d.a(context, intent);

            }
        }
    }
}
