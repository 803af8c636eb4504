/*
 * Builds a notification-settings prompt whose description names the kind of notifications
 * involved, picked through the NotificationType enum. The factory formats the description from a
 * template and the type's string. It attaches the caller's adapter position as extras on the right
 * action, so that position travels with the click.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class NotificationSettingsDialog {

    /**
     * Each constant carries the string resource inserted into the description. getTypeRes returns
     * that same field.
     */
    public enum NotificationType {
        ALL(R.string.dialog_description_type_all),
        DEFAULT(R.string.dialog_description_type_default),
        COMMUNITY(R.string.dialog_description_type_community);

        @StringRes
        public final int descriptionRes;

        NotificationType(@StringRes int descriptionRes) {

            this.descriptionRes = descriptionRes;
        }

        @StringRes
        public int getTypeRes() {
            return descriptionRes;
        }
    }


    public static final String TAG = FragmentUtils.getTag(NotificationSettingsDialog.class);
    /**
     * Extras key built by appending .ADAPTER_POSITION to TAG. Receivers must read the position
     * with this same constant.
     */
    public static final String KEY_ADAPTER_POSITION = TAG.concat(".ADAPTER_POSITION");

    public static AlertDialogFragment getInstance(@NonNull Context context, @NonNull NotificationType type, int position) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // Capacity 1 because the position is the only entry.
        Bundle argsRight = new Bundle(1);
        argsRight.putInt(KEY_ADAPTER_POSITION, position);

        // The type's string is resolved first and then substituted as the template's format
        // argument; for example, COMMUNITY inserts the community description text.
        String description = context.
                getString(R.string.dialog_description_settings_notifications, context.getString(type.getTypeRes()));
        Bundle args = new AlertDialogFragment.Builder(Dialogs.SETTINGS_NOTIFICATIONS)
                .setTitle(context, R.string.dialog_title_settings_notifications)
                .setDescription(description)
                .setActionLeft(context, R.string.action_notification_settings_no)
                .setActionRight(context, R.string.action_notification_settings_settings)
                .setActionRightExtras(argsRight)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
