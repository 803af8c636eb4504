/*
 * Loads the skin tone picker configuration for an account. onSubmitCommand issues
 * SkinTonePickerServerConfigCommand, and onSuccess parses its result bundle into a TonePicker
 * wrapped in a LoaderResponse. Failure handling is left to the base loader.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.skintone.TonePicker;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.SkinTonePickerServerConfigCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class SkinTonePickerLoader extends AbstractExecutorAsyncLoader<TonePicker> {

    /**
     * Built from the simple class name, so its value is "SkinTonePickerLoader.ACTION".
     */
    public static final String ACTION = SkinTonePickerLoader.class.getSimpleName() + ".ACTION";

    public final Account account;

    public SkinTonePickerLoader(@NonNull Context context, @NonNull Account account) {
        super(context);
        this.account = account;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new SkinTonePickerServerConfigCommand(account);
    }

    @NonNull
    @Override
    public LoaderResponse<TonePicker> onSuccess(@NonNull Bundle okData) {
        // The picker is wrapped exactly as the command's static getData returns it, with no null
        // check here.
        TonePicker picker = SkinTonePickerServerConfigCommand.getData(okData);
        return new LoaderResponse<>(picker);
    }
}
