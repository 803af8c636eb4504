package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

/**
 * Base for the commands of the survey service (surveys and polls, their results, the answers
 * that a user sends). A user who hasn't signed in can still take them.
 */
public abstract class GetCommunitySurveyBaseCommand extends CommunityJSONServiceCommand {
    /** The survey API's client version, sent as clientVersion (app.community.SurveyCommand2 sends the same 1). */
    public static final int SURVEY_CLIENT_VERSION = 1;

    public GetCommunitySurveyBaseCommand(@Nullable Account account) {
        super(account);
    }

    public GetCommunitySurveyBaseCommand(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public boolean allowSkippedUser() {
        return true;
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_survey;
    }
}
