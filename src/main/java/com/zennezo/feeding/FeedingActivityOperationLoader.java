/*
 * Background loader that sends a single insert, update or delete of a feeding Activity, with
 * optional API events, as a FeedingActivityOperationCommand. It returns the Activity read from the
 * response bundle. The Builder picks the operation code from the method used and rejects a missing
 * activity before the private constructor runs.
 */
package com.zennezo.feeding;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.commands.FeedingActivityOperationCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class FeedingActivityOperationLoader extends AbstractExecutorAsyncLoader<Activity> {

    @NonNull
    private final Activity activity;

    private final int operation;

    @Nullable
    private final Event[] events;

    public static class Builder {
        private Activity activity;
        /**
         * Code 0 is never sent: the activity is only set together with the operation, so a Builder
         * that still holds 0 also has no activity and build throws.
         */
        private int operation = 0;
        @Nullable
        private Event[] events;

        public Builder delete(@NonNull Activity activity) {
            this.activity = activity;
            this.operation = 4;
            return this;
        }

        public Builder insertOrUpdate(@NonNull Activity activity) {
            this.activity = activity;
            // 2 updates an existing activity, 1 inserts a new one.
            this.operation = activity.getLocalId() > 0 ? 2 : 1;
            return this;
        }

        /**
         * Optional; the events are passed unchanged to the command.
         */
        public Builder setApiEvents(@Nullable Event[] events) {
            this.events = events;
            return this;
        }

        /**
         * Only a missing activity is rejected; if both delete and insertOrUpdate are called, the
         * later call decides the activity and the operation.
         */
        public FeedingActivityOperationLoader build(@NonNull Context context) {
            if (this.activity == null) {
                throw new IllegalArgumentException("Activity is missing");
            }
            return new FeedingActivityOperationLoader(context, this.activity, this.operation, this.events);
        }
    }

    private FeedingActivityOperationLoader(@NonNull Context context, @NonNull Activity activity,
                                           int operation, @Nullable Event[] events) {
        super(context);
        this.activity = activity;
        this.operation = operation;
        this.events = events;
        setPrettyErrorsEnabled(true);
    }

    @Override
    @NonNull
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new FeedingActivityOperationCommand(this.activity, this.operation, this.events);
    }

    @Override
    @NonNull
    public LoaderResponse<Activity> onSuccess(@NonNull Bundle response) {
        // The result holds null if the response carries no activity extra.
        Activity activity = response.getParcelable(FeedingActivityOperationCommand.EXTRA_ACTIVITY);
        return new LoaderResponse<>(activity);
    }
}
