/*
 * Submits an edit of a community message and returns the message id from the result. The edit
 * carries title, text and subject, plus an optional caption, images, attachments and an anonymous
 * flag. The constructor stores every field and registers a filter on a unique action.
 * onSubmitCommand builds the edit command from those fields and submits it with that action, and
 * onSuccess reads the id back from the result bundle.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.GroupType;
import com.zennezo.net.commands.CommunityEditMessageCommand;
import com.zennezo.utils.AbstractLoader;
import com.zennezo.utils.LoaderResponse;

import java.util.concurrent.atomic.AtomicInteger;

public class CommunityEditEntryLoader extends AbstractLoader<String> {

	/**
	 * Each instance appends the next counter value to editAction, so loaders created in the same
	 * process don't share a filter action.
	 */
	public static final AtomicInteger requestCounter = new AtomicInteger(0);
	public static final String editAction = CommunityEditEntryLoader.class
			.getName().concat(".ACTION_EDIT");

	public final Account account;
	public final GroupType groupType;
	public final String title;
	public final String text;
	public final String subject;
	public final CharSequence caption;
	/**
	 * Null image or attachment arrays are passed to the command unchanged.
	 */
	public final Uri[] images;
	public final Uri[] attachments;
	public final boolean anonymous;

	public CommunityEditEntryLoader(Context context,
	                                @NonNull Account account,
									@NonNull GroupType groupType,
									@NonNull String title,
									@NonNull String text,
									@NonNull String subject,
									@Nullable CharSequence caption,
									@Nullable Uri[] images,
									@Nullable Uri[] attachments,
									boolean anonymous) {
		super(context, new IntentFilter(editAction
				+ requestCounter.getAndIncrement()));
		this.account = account;
		this.groupType = groupType;
		this.title = title;
		this.text = text;
		this.subject = subject;
		this.caption = caption;
		this.images = images;
		this.attachments = attachments;
		this.anonymous = anonymous;
		setPrettyErrorsEnabled(true);
	}

	@Override
	public void onSubmitCommand(Context context) {
		// The argument order must match the command's constructor. Title, text and subject are all
		// Strings, so swapping two of them still compiles.
		new CommunityEditMessageCommand(
				account, groupType, title, text, subject, caption, images, attachments, anonymous)
				.submit(context, getFilter().getAction(0));
	}

	@Override
	public LoaderResponse<String> onSuccess(String action, Bundle data) {
		// The result is whatever id the command stored in the bundle.
		String messageId = CommunityEditMessageCommand.getMessageId(data);
		return new LoaderResponse<>(messageId);
	}
}
