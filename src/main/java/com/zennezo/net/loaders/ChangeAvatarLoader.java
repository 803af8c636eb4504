/*
 * Uploads a new avatar for an account and reports the resulting avatar URL. Each loader builds its
 * own broadcast action from a shared prefix plus the next value of a static counter. It submits
 * the command with that action and receives the result in onSuccess through the matching intent
 * filter.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.zennezo.net.commands.ChangeUserAvatarCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class ChangeAvatarLoader extends AbstractLoader<String> {

	/**
	 * Shared by all instances. getAndIncrement gives each new loader a distinct action suffix, so
	 * two loaders in one process don't receive each other's results.
	 */
	public static final AtomicInteger requestCounter = new AtomicInteger(0);
	public static final String postAction = CommunityReportPostLoader.class
			.getName().concat(".ACTION_POST");

	public final Account account;
	public final Uri avatarUri;
	public final String fileName;

	public ChangeAvatarLoader(Context context, Account account, Uri avatarUri, String fileName) {
		super(context, new IntentFilter(postAction
				+ requestCounter.getAndIncrement()));
		this.account = account;
		this.avatarUri = avatarUri;
		this.fileName = fileName;
		setPrettyErrorsEnabled(true);
	}

	@Override
	public void onSubmitCommand(Context context) {
		ChangeUserAvatarCommand cmd = new ChangeUserAvatarCommand(account, avatarUri, fileName);
		cmd.setNotificationEnabled(true);
		// getAction(0) is the unique action registered in the constructor, so the result comes
		// back to this loader's filter.
		cmd.submit(context, getFilter().getAction(0));
	}

	@Override
	public LoaderResponse<String> onSuccess(String action, Bundle data) {
		// Bundle.getString returns null when the URL extra is absent, and the loader then delivers
		// a null result.
		String url = data.getString(ChangeUserAvatarCommand.EXTRA_AVATAR_URL);
		return new LoaderResponse<>(url);
	}
}
