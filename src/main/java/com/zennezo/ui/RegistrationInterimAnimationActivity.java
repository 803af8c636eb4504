/*
 * Shows one of two registration animations for a due date. It also sets a tap listener on the
 * container and starts a countdown timer. The animation type, due date and timer length come from
 * the intent on first creation and from saved state after recreation. Each tracked resume that
 * runs onFirstResume reports a show event for the chosen animation. onDestroy cancels the timer
 * and releases the animation.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.zennezo.utils.ImageLoaders;
import com.zennezo.utils.ImageTransformations;
import com.qualalia.view.R;

import analytics.AnalyticsTracker;
import anim.SecondaryRegistrationAnimation;
import device.DeviceType;
import device.DeviceTypeResolver;
import listeners.ActivityClickListener;

public class RegistrationInterimAnimationActivity extends TrackingBaseActivity {

    /**
     * All the keys are the class name plus a suffix, for example
     * "RegistrationInterimAnimationActivityDUE_DATE".
     */
    public static final String EXTRA_DUE_DATE = "RegistrationInterimAnimationActivity"
            .concat("DUE_DATE");
    public static final String EXTRA_ANIMATION_TYPE = "RegistrationInterimAnimationActivity"
            .concat("ANIMATION_TYPE");

    public static final String STATE_ANIMATION_TYPE =
            "RegistrationInterimAnimationActivity".concat("KEY_ANIMATION_TYPE");
    public static final String STATE_TIMER_VALUE =
            "RegistrationInterimAnimationActivity".concat("KEY_TIMER_VALUE");
    public static final String STATE_DUE_DATE =
            "RegistrationInterimAnimationActivity".concat("KEY_DUE_DATE");

    public long dueDate;
    public long timerDuration;
    public int animationType;
    public RegistrationAnimation animation;
    public CountDownTimer timer;

    public RegistrationInterimAnimationActivity() {
        // Long.MIN_VALUE is the default when the intent carries no due date.
        dueDate = Long.MIN_VALUE;
    }

    /**
     * Does nothing when the view is null or the url is empty.
     */
    public static void loadImage(ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            ImageLoaders.with(view.getContext())
                    .load(url)
                    .transform(ImageTransformations.DEFAULT)
                    .into(view);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String animationTypeString;
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            animationTypeString = intent.getStringExtra(EXTRA_ANIMATION_TYPE);
            dueDate = intent.getLongExtra(EXTRA_DUE_DATE, Long.MIN_VALUE);
            // A new screen always starts with a 5000 ms timer.
            timerDuration = 5000L;
        } else {
            animationTypeString = savedInstanceState.getString(STATE_ANIMATION_TYPE);
            // This has no default, so a missing key gives 0 rather than Long.MIN_VALUE.
            dueDate = savedInstanceState.getLong(STATE_DUE_DATE);
            timerDuration = savedInstanceState.getLong(STATE_TIMER_VALUE, 5000L);
        }

        // With no type string, animationType stays 0.
        if (!TextUtils.isEmpty(animationTypeString)) {
            animationType = com.google.android.gms.internal.ads.a_2.O(animationTypeString);
        }

        // Any type other than 1 or 2 leaves animation null. No animation starts then, but the tap
        // listener and the timer are still set.
        if (1 == animationType) {
            animation = new PrimaryRegistrationAnimation();
        } else if (2 == animationType) {
            animation = new SecondaryRegistrationAnimation(0);
        }

        if (animation != null) {
            AppCompatDelegate delegate = getDelegate();
            DeviceType deviceType = DeviceTypeResolver.resolve(this);
            animation.start(this, delegate, deviceType, dueDate);
        }

        findViewById(R.id.container).setOnClickListener(new ActivityClickListener(this, 13));
        timer = new RegistrationTimer(this, timerDuration);
        timer.start();
    }

    @Override
    public final void onFirstResume() {
        // Types 1 and 2 give "Reg_animation_1" and "Show_reg_animation_1" or "Reg_animation_2" and
        // "Show_reg_animation_2". Any other type gives null and no event.
        String label = 1 == animationType
                ? "Reg_animation_1"
                : 2 == animationType
                ? "Reg_animation_2"
                : null;
        String eventName = 1 == animationType
                ? "Show_reg_animation_1"
                : 2 == animationType
                ? "Show_reg_animation_2"
                : null;

        if (!TextUtils.isEmpty(eventName)) {
            AnalyticsTracker analytics = getAnalytics();
            analytics.trackEvent(null, eventName, analytics.buildParams("Initial_registration", label));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // timer is always set in onCreate, so it is not null here.
        timer.cancel();
        if (animation != null) {
            animation.release(this);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Type 0 is saved as a null string, so the restored screen keeps type 0.
        String animationTypeString = 0 != animationType
                ? com.google.android.gms.internal.ads.a_2.I(animationType)
                : null;
        outState.putString(STATE_ANIMATION_TYPE, animationTypeString);
        outState.putLong(STATE_DUE_DATE, dueDate);
        outState.putLong(STATE_TIMER_VALUE, timerDuration);
    }
}
