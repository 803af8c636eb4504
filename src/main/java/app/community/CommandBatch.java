/*
 * Runs a list of commands in order, each with the argument at the same position in commandArgs,
 * and folds their outcomes into one result bundle. buildResult calls execute on each command and
 * treats a status other than SUCCESS, or a thrown exception, as an error. With stopOnError it
 * halts at the first error. The result is the last error bundle, or SUCCESS with code 200 when
 * there was none. With collectResults, each command's bundle is stored under RESULT_BUNDLES_KEY
 * plus its index, with the count under the key itself, and getResultBundles reads them back.
 */
package app.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import app.bridge.status.ResultStatus;

/**
 * An ordered collection of commands to execute and their corresponding input
 */

public final class CommandBatch extends JobSchedulingCommand {

    public static final String RESULT_BUNDLES_KEY = CommandBatch.class.getName() + ".RESULT_BUNDLES";

    /**
     * Reads back what buildResult stored: the count under RESULT_BUNDLES_KEY and each bundle under
     * the key plus its index, so a count of 2 reads KEY0 and KEY1. A missing count reads as 0 and
     * gives an empty list. A negative count gives null. Slots for commands that never ran hold
     * null.
     */
    public static ArrayList<Bundle> getResultBundles(Bundle data) {
        String key = RESULT_BUNDLES_KEY;

        int count = data.getInt(key);
        if (count >= 0) {
            ArrayList<Bundle> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(data.getBundle(key + i));
            }
            return list;
        }
        return null;
    }

    /**
     * Parallel to commandArgs: the command at position i runs with the String at position i. A
     * missing argument makes get throw, and the loop then records that command as a 500 error.
     */
    public final LinkedList commands;
    public final LinkedList commandArgs;
    /**
     * When true, each command's result bundle is returned with the batch status, one slot per
     * command.
     */
    public boolean collectResults;
    /**
     * When true, the batch stops at the first command that throws or whose status is not SUCCESS.
     */
    public boolean stopOnError;

    public static final Parcelable.Creator<CommandBatch> CREATOR = new CommandParcelCreator(3);

    public CommandBatch() {
        commands = new LinkedList();
        commandArgs = new LinkedList();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CommandBatch other = (CommandBatch) obj;
        return collectResults == other.collectResults && stopOnError == other.stopOnError
                && Objects.equals(commands, other.commands)
                && Objects.equals(commandArgs, other.commandArgs);
    }

    @Override
    public int hashCode() {
        Object[] objs = {commands, commandArgs, collectResults, stopOnError};
        return Objects.hash(objs);
    }

    @Override
    public final Bundle buildResult() {
        Context context = this.context;
        final boolean collectResults = this.collectResults;
        final LinkedList commands = this.commands;
        final int n = commands.size();
        ArrayList<Bundle> bundles = collectResults ? new ArrayList<Bundle>(n) : null;
        Bundle errorBundle = null;
        int i = 0;
        for (Object item : commands) {
            JobSchedulingCommand command = (JobSchedulingCommand) item;
            try {
                // i is advanced before execute, so after a break it counts the commands that were
                // attempted, the failing one included.
                String commandArg = (String) commandArgs.get(i++);
                Bundle result = command.execute(context, commandArg);
                if (collectResults) {
                    bundles.add(result);
                }
                if (ResultStatus.fromBundle(result) != ResultStatus.SUCCESS) {
                    // Without stopOnError, a later failure replaces this one, so the batch reports
                    // the bundle of the last failing command.
                    errorBundle = result;
                    if (stopOnError) {
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(CommandBatch.class.getName(), "Can't handle command: " + command, e);
                // A thrown exception becomes an ERROR result with code 500, so it is collected and
                // counted like a failed result.
                Bundle result = new Bundle(2);
                ResultStatus.ERROR.writeToBundle(500, result);
                if (collectResults) {
                    bundles.add(result);
                }
                errorBundle = result;
                if (stopOnError) {
                    break;
                }
            }
        }

        Bundle result = new Bundle();
        if (errorBundle == null) {
            ResultStatus.SUCCESS.writeToBundle(200, result);
        } else {
            // The batch result copies the failing bundle, so its status and any message carry
            // over.
            result.putAll(errorBundle);
        }
        if (collectResults) {
            // We pushed place holders for not processed commands
            for (; i < n; i++) {
                bundles.add(null);
            }

            int m;
            String key = RESULT_BUNDLES_KEY;
            if (bundles == null) {
                m = -1;
                result.putInt(key, m);
            } else {
                m = bundles.size();
                result.putInt(key, m);
                for (i = 0; i < m; i++) {
                    result.putBundle(key + i, bundles.get(i));
                }
            }
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields are written as commands, commandArgs, collectResults, then stopOnError, and a
        // parcel must be read back in that same order.
        dest.writeList(commands);
        dest.writeStringList(commandArgs);
        dest.writeBoolean(collectResults);
        dest.writeBoolean(stopOnError);
    }
}
