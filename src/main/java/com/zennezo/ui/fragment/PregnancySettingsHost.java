/*
 * Callbacks a pregnancy settings screen uses to report results to its host: an unsupported account
 * mode, a reported birth or loss, a removed profile, leaving groups, and a newly created child or
 * pregnancy profile.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.community.Group;

import java.util.ArrayList;

public interface PregnancySettingsHost {
    void onUnsupportedMode(@NonNull AccountInfo.AccountStatus expectedStatus);

    void onReportedABirth(@NonNull Child child);

    void onReportedALoss(@NonNull Child child, @Nullable MemoryRecord memoryRecord, String key);

    void onRemovedProfile();

    void onLeaveGroups(@Nullable ArrayList<Group> group, int requestCode);

    void onChildCreated(@NonNull Child child);

    void onPregnancyCreated(@NonNull Child child);
}
