/*
 * Base receiver for in-process remote message broadcasts, registered through LocalBroadcastManager
 * on an action derived from a type, optionally with an id. The final onReceive pulls the type and
 * payload strings from the extras and passes them to the four-argument onReceive, which subclasses
 * override; the default does nothing.
 */
package com.zennezo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.ZenneZoConfig;

public class RemoteMessageReceiver extends BroadcastReceiver {

    public RemoteMessageReceiver() {

    }

    /**
     * Listens on the action built from both type and id, while the overload below uses the action
     * built from type alone.
     */
    public static void register(@NonNull Context context,
                                int type,
                                long id,
                                @NonNull RemoteMessageReceiver receiver) {
        LocalBroadcastManager lbm =
                LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(receiver, new IntentFilter(ZenneZoConfig.Intent.getRemoteMessageAction(type, id)));
    }

    public static void register(@NonNull Context context,
                                int type,
                                @NonNull RemoteMessageReceiver receiver) {
        LocalBroadcastManager lbm =
                LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(receiver, new IntentFilter(ZenneZoConfig.Intent.getRemoteMessageAction(type)));
    }

    /**
     * LocalBroadcastManager removes every filter registered for this receiver instance, so one
     * call undoes registrations made through either overload.
     */
    public static void unregister(@NonNull Context context,
                                  @NonNull RemoteMessageReceiver receiver) {
        LocalBroadcastManager lbm =
                LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(receiver);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            String type = extras.getString(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_TYPE);
            String json = extras.getString(ZenneZoConfig.Intent.EXTRA_NOTIFICATION_PAYLOAD);
            // Broadcasts without extras or with an empty type are dropped, but a null payload is
            // still forwarded.
            if (!TextUtils.isEmpty(type)) {
                onReceive(context, intent, type, json);
            }
        }
    }

    public void onReceive(@NonNull Context context, @NonNull Intent intent,
                          @NonNull String type, @Nullable String json) {

    }
}
