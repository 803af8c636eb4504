/*
 * An Operation whose apply schedules one command chosen by type, keeping the version and tables
 * given to Operation.
 */
package app.sync2;

import app.notifications.AdditionalNotificationsLocalTask;
import app.notifications.LocalParentingNotificationsTask;
import app.notifications.LocalPostRegNotificationsTask;
import app.notifications.WeeklyNotificationsLocalTask;
import com.zennezo.content.commands.SaveScreeningsCommand;
import com.zennezo.content.commands.SyncCommand;

import android.content.Context;

public final class UpgradeOperation extends Operation {
	public final int type;

	public UpgradeOperation(String[] tables, int version, int type) {
		super(version, tables);
		this.type = type;
	}

    @Override
	public final void apply(Context context) {
		// Types 0 to 4 each pick one command; any other value, including 5 or a negative, falls to
		// default and schedules LocalPostRegNotificationsTask. The screening and sync commands
		// pass their own action constants, the other tasks a null action.
		switch (type) {
			case 0: {
				new SaveScreeningsCommand().schedule(context, SaveScreeningsCommand.ACTION_EXTRA);
				break;
			}
			case 1: {
				new AdditionalNotificationsLocalTask().schedule(context, null);
				break;
			}
			case 2: {
				new LocalParentingNotificationsTask().schedule(context, null);
				break;
			}
			case 3: {
				new SyncCommand().schedule(context, SyncCommand.ACTION);
				break;
			}
			case 4: {
				new WeeklyNotificationsLocalTask().schedule(context, null);
				break;
			}
			default: {
				new LocalPostRegNotificationsTask().schedule(context, null);
			}
		}
	}
}
