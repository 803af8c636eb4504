/*
 * Runs SuggestedEmailCommand for a value and returns the string the command stores under DATA_KEY.
 * The same string is also kept in cachedValue on the loader.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.JobSchedulingCommand;
import app.community.SuggestedEmailCommand;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class TokenLoader extends CommandLoader {
    public String cachedValue;
    public final String value;
    public final boolean force;

    public TokenLoader(Context context, String value, boolean force) {
        super(context);
        this.value = value;
        this.force = force;
    }

    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        // Stored before returning, so the last fetched string stays readable on the loader. It is
        // null when the key is absent.
        cachedValue = source.getString(SuggestedEmailCommand.DATA_KEY);

        return new Outcome(cachedValue);
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // Only value reaches the command.
        return new SuggestedEmailCommand(value);
    }
}
