/*
 * Wraps one of two commands and handles its result. Kind 0 holds a week-cache clearing command for
 * a ContentSyncAdapter and, on success, removes a cached preferences record. Kind 1 holds a user
 * status request for a profile and, on success, stores changed status flags and attaches an
 * AccountSyncState to the result.
 */
package app.sync2;

import android.os.Bundle;

import app.account.AccountProfile;
import app.bridge.status.ResultStatus;
import app.community.AccountSyncState;
import app.community.ResponseParsers;
import app.community.UserStatusCommand;
import app.consent.util.IntentActions;
import app.deeplink.CheckBoxTint;
import com.zennezo.content.commands.ClearWeekCacheCommand;
import com.zennezo.content.commands.RemovePrefsCommand;

public final class UserStatusCommandWrapper extends ContextRequest {

    /**
     * Holds the adapter for kind 0 or the AccountProfile for kind 1; processResult casts it
     * according to kind.
     */
    public final Object target;
    public final int kind;

    public UserStatusCommandWrapper(ContentSyncAdapter target, ClearWeekCacheCommand command) {
        super(command, null);
        this.kind = 0;
        this.target = target;
    }

    public UserStatusCommandWrapper(AccountProfile profile) {
        super(new UserStatusCommand(profile.account), null);
        this.kind = 1;
        this.target = profile;
    }

    @Override
    public String getTag() {
        final String tag;

        // Kind 0 keeps the tag inherited from ContextRequest.
        switch (this.kind) {
            case 1: {
                tag = "GetUserStatusCommand";
                break;
            }

            default:
                tag = super.getTag();
        }

        return tag;
    }

    @Override
    public final Bundle processResult(Bundle result) {
        final Object target = this.target;

        switch (this.kind) {
            case 0: {
                if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS) {
                    ContentSyncAdapter adapter = (ContentSyncAdapter) target;
                    // remove cache record
                    new RemovePrefsCommand("amazonprime_cache")
                            .execute(adapter.getContext(), null);
                }
                break;
            }

            default: {
                if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS) {
                    AccountProfile profile = (AccountProfile) target;
                    int prevStatusFlags = profile.getUpStatusFlags();
                    int upStatusFlags = CheckBoxTint.toUpStatusFlags(ResponseParsers.getParcelFromBundle(result));
                    // A value of -1 counts as unknown, so ppPrev and ppNext are true only for a
                    // known value with bit 8 clear. Going from -1 to 0 turns ppNext true and sets
                    // forceSync. Going from 8 to 9 leaves both false, so only needsRefresh
                    // changes. The |= keeps any forceSync that is already true.
                    if (prevStatusFlags != upStatusFlags) {
                        // set it for further use
                        profile.setUserValue("up_status_flags", String.valueOf(upStatusFlags));
                        AccountSyncState state = new AccountSyncState(profile.account);
                        state.needsRefresh = true;
                        boolean ppPrev = (prevStatusFlags != -1) && (prevStatusFlags & 8) == 0;
                        boolean ppNext = (upStatusFlags != -1) && (upStatusFlags & 8) == 0;
                        state.forceSync |= ppPrev != ppNext;
                        result.putParcelable(IntentActions.EXTRA_SYNC_STATE, state);
                    }
                }
                break;
            }
        }

        return result;
    }
}
