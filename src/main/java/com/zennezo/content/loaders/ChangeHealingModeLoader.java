/*
 * Background loader that submits a ChangeHealingModeCommand for an account and reports
 * Boolean.TRUE on success. The command is built in onSubmitCommand from the fields as they are at
 * that moment. setTracking and setRemoveActiveChild therefore take effect only if called before
 * submission. update may be null, and type is passed to the command unchanged.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class ChangeHealingModeLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final Account account;

    @Nullable
    public final MemoryRecord update;

    /**
     * Defaults to false; it is read only when the command is built.
     */
    public boolean removeActiveChild;

    public final int type;

    public String trackingCategory;
    public String trackingAction;

    public ChangeHealingModeLoader(
            @NonNull Context context,
            @NonNull Account account,
            @Nullable MemoryRecord update,
            int type) {
        super(context);
        this.account = account;
        this.update = update;
        this.type = type;
    }

    public ChangeHealingModeLoader setTracking(String category, String action) {
        this.trackingCategory = category;
        this.trackingAction = action;
        return this;
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The removeActiveChild flag and type go straight into the command's constructor.
        ChangeHealingModeCommand command =
                new ChangeHealingModeCommand(account, this.update, removeActiveChild, type);
        // The tracking category and action are the lead source (sub-source, tactic) it saves.
        command.trackingSource = trackingCategory;
        command.trackingCampaign = trackingAction;
        return command;
    }

    @NonNull
    @Override
    public LoaderResponse<Boolean> onSuccess(@NonNull Bundle result) {
        // The result bundle is not read; any success maps to TRUE.
        return new LoaderResponse<>(Boolean.TRUE);
    }

    public int getType() {
        return type;
    }

    @Nullable
    public MemoryRecord getUpdate() {
        return update;
    }

    public void setRemoveActiveChild(boolean v) {
        this.removeActiveChild = v;
    }
}
