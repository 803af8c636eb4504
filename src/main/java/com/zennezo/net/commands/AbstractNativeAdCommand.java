package com.zennezo.net.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.ExecutorServiceCommand;

public abstract class AbstractNativeAdCommand implements ExecutorServiceCommand, IntentCommand {

    Context context;

    /**
     * Context is stored before createLoader runs, so subclasses can read it there.
     */
    public final CommandResult<PregnancyFeed> load(Context context) {
        this.context = context;
        return createLoader();
    }

    protected abstract CommandResult<PregnancyFeed> createLoader();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This command cannot be parceled.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object execute(Context context, Intent service) {
        // Runs only through load; execute always throws.
        throw new UnsupportedOperationException();
    }
}
