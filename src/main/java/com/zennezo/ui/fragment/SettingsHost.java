package com.zennezo.ui.fragment;

import androidx.annotation.Nullable;

import com.zennezo.content.model.Child;

/**
 * Host of the pregnancy and child settings screens (SettingsMainPregnancyChildFragment), as the
 * nested screens reach it through getSettingsHost(): the child they edit, the outcomes they pass
 * on to the activity's PregnancySettingsHost, the header animation, and the removal, birth and
 * loss flows they start or mark as running (the same shape as TryingToConceiveSettingsHost2 and
 * MemoryRecordSettingsHost2 for the other two records).
 */
public interface SettingsHost extends PregnancySettingsHost, AnimatedHeaderHost {

    /** The child the settings screens show; null until the host has loaded it. */
    @Nullable
    Child getChild();

    /** A profile removal is running (true) or has finished (false). */
    void willRemoveProfile(boolean willRemove);

    /** A birth report is running (true) or has finished (false). */
    void willReportBirth(boolean willReport);

    /** Opens the birth report for the child. */
    void requestReportBirth();

    /** A loss report is running (true) or has finished (false). */
    void willReportLoss(boolean willReport);

    /** Opens the loss report for the child. */
    void requestReportLoss();
}
