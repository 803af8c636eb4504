package com.zennezo.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennezo.ui.StartupActivity;

/**
 * Receives a click on a row of the feed widget: the row's fill-in intent carries the content Uri
 * as data and its title; the app's screen that takes the Uri opens it, else the launcher activity.
 */
public class OpenHelperReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN = "com.zennezo.widget.ACTION_OPEN";
    public static final String EXTRA_TITLE = "com.zennezo.widget.EXTRA_TITLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_OPEN.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        Intent open = new Intent(Intent.ACTION_VIEW, intent.getData()).setPackage(context.getPackageName());
        if (open.resolveActivity(context.getPackageManager()) == null) {
            open = new Intent(Intent.ACTION_VIEW, intent.getData(), context, StartupActivity.class);
        }
        if (intent.getExtras() != null) {
            open.putExtras(intent.getExtras());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }
}
