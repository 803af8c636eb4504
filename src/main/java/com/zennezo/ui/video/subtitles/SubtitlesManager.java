/*
 * Keeps one SubtitleSettings object that mirrors the system caption settings and hands that same
 * object to captionSink. onCreate fills every field from CaptioningManager and adds
 * captioningListener, but only when an activity resolves the caption settings intent. Each
 * listener callback then changes a single field and re-sends the whole object. onDestroy removes
 * the listener under the same intent check, so onCreate must run first for the listener to exist.
 */
package com.zennezo.ui.video.subtitles;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.CaptioningManager;

import b.r.f_2;
import b.r.i_2;
import b.r.r;

import app.core.ui.video.SubtitleSettingsListener;
import app.core.ui.video.subtitles.SubtitleSettings;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;

import java.util.Locale;

/**
 * Lifecycle observer that reads the system caption settings and pushes them to a
 * {@link SubtitleSettingsListener}, again whenever they change.
 */
public class SubtitlesManager implements i_2 {

    public final Context context;

    public final SubtitleSettingsListener captionSink;

    public final SubtitleSettings captionSettings;

    /**
     * Every callback overwrites just the field it reports and re-sends the whole object, so the
     * sink always sees the other fields as they were last read.
     */
    public final CaptioningManager.CaptioningChangeListener captioningListener =
            new CaptioningManager.CaptioningChangeListener() {

                @Override
                public void onEnabledChanged(boolean enabled) {
                    captionSettings.enabled = enabled;
                    pushSettings(SubtitlesManager.this);
                }

                @Override
                public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
                    captionSettings.style = CaptionStyleCompat.createFromCaptionStyle(userStyle);
                    pushSettings(SubtitlesManager.this);
                }

                @Override
                public void onLocaleChanged(Locale locale) {
                    captionSettings.locale = locale;
                    pushSettings(SubtitlesManager.this);
                }

                @Override
                public void onFontScaleChanged(float fontScale) {
                    captionSettings.fontScale = fontScale;
                    pushSettings(SubtitlesManager.this);
                }
            };

    public SubtitlesManager(Context context, f_2 lifecycle, SubtitleSettingsListener captionSink) {
        this.captionSettings = new SubtitleSettings();
        this.context = context;
        this.captionSink = captionSink;
        lifecycle.a(this);
    }

    /**
     * Static so the anonymous listener can call it with the outer instance; it always passes the
     * same captionSettings instance rather than a new object.
     */
    public static void pushSettings(SubtitlesManager manager) {
        manager.captionSink.onSettingsChanged(manager.captionSettings);
    }

    /**
     * Resolves the caption settings intent against the package manager, and the result decides
     * whether CaptioningManager is used at all, both here and in onDestroy.
     */
    public final boolean hasCaptionSettings() {
        Intent i = new Intent("android.settings.CAPTIONING_SETTINGS");
        return i.resolveActivity(context.getPackageManager()) != null;
    }

    @r(f_2.a_2.ON_CREATE)
    public void onCreate() {
        // When no activity resolves, settingsAvailable is false and the remaining fields keep
        // whatever a new SubtitleSettings holds.
        captionSettings.settingsAvailable = hasCaptionSettings();
        if (captionSettings.settingsAvailable) {
            CaptioningManager captioningManager =
                    (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            captioningManager.addCaptioningChangeListener(captioningListener);
            captionSettings.enabled = captioningManager.isEnabled();
            captionSettings.locale = captioningManager.getLocale();
            captionSettings.fontScale = captioningManager.getFontScale();
            captionSettings.style =
                    CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
        }
        // Sent whether or not settings are available, so the sink gets an initial state in both
        // cases.
        captionSink.onSettingsChanged(captionSettings);
    }

    @r(f_2.a_2.ON_DESTROY)
    public void onDestroy() {
        // Repeats the intent lookup instead of reading settingsAvailable, so removal happens only
        // when the same check passes again.
        if (hasCaptionSettings()) {
            CaptioningManager captioningManager =
                    (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            captioningManager.removeCaptioningChangeListener(captioningListener);
        }
    }

}
