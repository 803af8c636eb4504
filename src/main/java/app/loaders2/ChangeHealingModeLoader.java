/*
 * Loader that builds a ChangeHealingModeCommand for the CommandLoader base from its account,
 * request and command type, along with the two tracking strings. It reports any success as
 * Boolean.TRUE.
 */
package app.loaders2;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import app.ads2.MemoryRecord;
import app.community.JobSchedulingCommand;
import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * The Loader that runs a {@link ChangeHealingModeCommand}.
 */
public final class ChangeHealingModeLoader extends CommandLoader {
    public final Account account;
    public final MemoryRecord request;
    public final int commandType;

    /**
     * Set these before the command is created, because they are copied into it then and later
     * changes do not reach that command. They are null if never set.
     */
    public String guid;
    public String itemType;

    public ChangeHealingModeLoader(Context context,
                                   Account account,
                                   MemoryRecord request,
                                   int commandType) {
        super(context);
        this.account = account;
        this.request = request;
        this.commandType = commandType;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        ChangeHealingModeCommand cmd = new ChangeHealingModeCommand(
                account, request, false, commandType);
        cmd.trackingSource = this.guid;
        cmd.trackingCampaign = this.itemType;
        return cmd;
    }

    @Override
    public final Outcome parseSuccess(Bundle result) {
        // The result Bundle is not read.
        return new Outcome(Boolean.TRUE);
    }

}
