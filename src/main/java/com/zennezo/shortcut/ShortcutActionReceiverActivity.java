/*
 * Handles app-shortcut launches by routing on the account's state. For most states it forwards to
 * StartupActivity with source "Shortcut". In one state it serves the weekly-video shortcut by
 * opening the current pregnancy week's page inside this app. Every path ends in finish, so this
 * activity never stays on screen.
 */
package com.zennezo.shortcut;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.account.UserState;
import app.consent.util.IntentActions;
import app.error.MappingUtils;

import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PregnancyWeek;

public class ShortcutActionReceiverActivity extends BaseMenuActivity {

    private static final String TAG = "com.zennezo.shortcut.ShortcutActionReceiverActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserState state = AccountUtil.createProfile(this, getAccount()).getMode();
        // The cases depend on the declaration order of the UserState constants, so reordering that
        // enum changes the routing.
        switch (state.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7: {
                Intent intent = new Intent(this, StartupActivity.class);
                intent.putExtra(IntentActions.EXTRA_SOURCE, "Shortcut");
                startActivity(intent);
                finish();
            } break;
            // Only ordinal 5 handles shortcut actions. An intent that is null or has no action
            // simply closes the activity.
            case 5: {
                Intent intent = getIntent();
                if (intent == null) {
                    finish();
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    finish();
                    return;
                }
                switch (action) {
                    case "com.zennezo.shortcut.WEEKLY_VIDEO": {
                        AccountProfile profile = AccountUtil.getProfile(this);
                        long dueDate = profile.getDueDateOrDefault();
                        int week;
                        // Without a due date, or once the baby is born, the week is 0. That value
                        // still goes through isValidWeek below.
                        if (dueDate != Long.MIN_VALUE &&
                                !profile.isBabyBorn()) {
                            long now = System.currentTimeMillis();
                            PregnancyProgress timeline;
                            if (dueDate != Long.MIN_VALUE) {
                                timeline = new PregnancyTimeline(dueDate, now);
                            } else {
                                timeline = PhotoTransform.TYPE_ONE;
                            }
                            week = MappingUtils.getPageCount(timeline, 7);
                        } else {
                            week = 0;
                        }
                        if (PregnancyWeek.isValidWeek(week)) {
                            Intent videoWeekIntent = new Intent(Intent.ACTION_VIEW);
                            videoWeekIntent.setPackage(getPackageName());
                            videoWeekIntent.putExtra(IntentActions.EXTRA_SOURCE, "Shortcut");
                            // The week is appended as a path segment, so week 12 gives
                            // PREGNANCY_WEEK_URI followed by "/12". setPackage keeps the VIEW
                            // intent within this app.
                            videoWeekIntent.setData(Uri.withAppendedPath(IntentActions.PREGNANCY_WEEK_URI,
                                    String.valueOf(week)));
                            startActivity(videoWeekIntent);
                        } else {
                            // When the week is rejected, the shortcut falls back to the startup
                            // screen, like the other account states.
                            Intent startupIntent = new Intent(this, StartupActivity.class);
                            startupIntent.putExtra(IntentActions.EXTRA_SOURCE, "Shortcut");
                            startActivity(startupIntent);
                            finish();
                        }
                    } break;
                    // An unknown shortcut action is logged only, and the finish after the switch
                    // then closes the activity.
                    default: {
                        String msg = "Unsupported action: " + action;
                        Log.e(TAG, msg);
                        break;
                    }
                }
                finish();
            } break;
            // An ordinal outside the listed cases is logged and the activity closes without
            // starting anything.
            default:
                String msg = "unknown account status: " + state;
                Log.e(TAG, msg);
                finish();
                break;
        }
    }
}
