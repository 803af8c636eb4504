/*
 * Shows a notification from a Bundle of extras, as a parcelable service command. run hands the
 * extras to NotificationHelper.showNotification and reports success, or reports an error status
 * when the extras are null.
 */
package com.zennezo.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.Status;

/* package */ class NotifyTestScreeningCommand extends ServiceCommand {

    /**
     * Extras passed unchanged to NotificationHelper; null is allowed and makes run return an error
     * status.
     */
    private Bundle extras;

    public static final Parcelable.Creator<NotifyTestScreeningCommand> CREATOR
            = new Parcelable.Creator<NotifyTestScreeningCommand>() {
        @Override
        @SuppressLint("ParcelClassLoader")
        public NotifyTestScreeningCommand createFromParcel(Parcel in) {
            // The bundle is read without an explicit class loader, hence the suppressed lint
            // check; a null written by writeToParcel reads back as null.
            return new NotifyTestScreeningCommand(in.readBundle());
        }

        @Override
        public NotifyTestScreeningCommand[] newArray(int size) {
            return new NotifyTestScreeningCommand[size];
        }
    };

    public NotifyTestScreeningCommand(Bundle extras) {
        super();
        this.extras = extras;
    }

    @Override
    public Bundle run() {
        Bundle result = new Bundle(2);
        String.valueOf(extras);
        if (extras != null) {
            Context context = getContext();
            NotificationHelper.showNotification(context, extras);
            Status.SUCCESS.setStatus(result, 200);
        } else {
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(extras);
    }
}
