/*
 * Resolves a community deep link URL into the entry it points to. onSubmitCommand sends the
 * account and URL to a lookup command. onSuccess reads the entry type, entry, position and topic
 * group from the result bundle and packs them into a DeepLinkEntry together with the loader's own
 * URL.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.GetCommunityEntryByUrlCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class CommunityDeepLinkEntryLoader extends AbstractExecutorAsyncLoader<DeepLinkEntry> {

	public final Account account;
	public final String url;

	@NonNull
	@Override
	public LoaderResponse<DeepLinkEntry> onSuccess(@NonNull Bundle data)  {
		// Missing int extras read as 0 and missing parcelables as null, since those are the Bundle
		// defaults.
		int entryType = data.getInt(GetCommunityEntryByUrlCommand.EXTRA_ENTRY_TYPE);
		Parcelable entry = data.getParcelable(GetCommunityEntryByUrlCommand.EXTRA_ENTRY);
		int position = data.getInt(
				GetCommunityEntryByUrlCommand.EXTRA_POSITION);
		// The cast assumes the topic group extra is a Group whenever it is present.
		Group group = (Group) data.getParcelable(GetCommunityEntryByUrlCommand.EXTRA_TOPIC_GROUP);

		// The URL comes from the loader field, not from the response bundle.
		return new LoaderResponse<>(new DeepLinkEntry(
				entryType,
				entry,
				url,
				position,
				group));
	}

	@Nullable
	public Account getAccount() {
		return account;
	}

	@NonNull
	public String getUrl() {
		return url;
	}

	@NonNull
	@Override
	public ServiceCommand onSubmitCommand(@NonNull Context context) {
		return new GetCommunityEntryByUrlCommand(account, url);
	}

	/**
	 * account may be null, as the getter's annotation also allows. url is required.
	 */
	public CommunityDeepLinkEntryLoader(@NonNull Context context,
	                                    @Nullable Account account,
	                                    @NonNull String url) {
		super(context);
		this.account = account;
		this.url = url;
		setPrettyErrorsEnabled(true);
	}
}
