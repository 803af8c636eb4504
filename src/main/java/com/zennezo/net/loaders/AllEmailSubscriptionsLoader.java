/*
 * Loads every email subscription through a command run by the executor-based loader base and
 * returns them grouped under one category. onSubmitCommand supplies the fetch command. When it
 * succeeds, onSuccess turns each returned subscription into a category node, and build wraps those
 * nodes into a single-element list.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.EmailSubscription;
import com.zennezo.net.commands.GetAllEmailSubscriptionsV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.adapter.EmailCategory;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllEmailSubscriptionsLoader extends AbstractExecutorAsyncLoader<List<EmailCategory>> {

	/**
	 * Builds one category with id 0, titled from the first email preference group string, and puts
	 * every node in it. An empty node list yields a category with no items.
	 */
	public static List<EmailCategory> build(Context context, List<EmailCategory.Node> subs) {
		Resources res = context.getResources();
		EmailCategory emailCategory = new EmailCategory(0, res.getString(R.string.email_pref_group_1));
		emailCategory.setItems(subs);
		return Collections.singletonList(emailCategory);
	}

	@NonNull
	@Override
	public LoaderResponse<List<EmailCategory>> onSuccess(@NonNull Bundle data) {
		EmailSubscription[] entries = GetAllEmailSubscriptionsV2Command.getData(data).get();
		// The list is sized to the entry count, and nodes keep the order of the returned entries.
		List<EmailCategory.Node> nodes = new ArrayList<>(entries.length);
		for (EmailSubscription e : entries) {
			nodes.add(EmailCategory.Node.getSubscription(e));
		}
		return new LoaderResponse<>(build(getContext(), nodes));
	}

	@NonNull
	@Override
	public ServiceCommand onSubmitCommand(@NonNull Context context) {
		return new GetAllEmailSubscriptionsV2Command();
	}

	public AllEmailSubscriptionsLoader(@NonNull Context context) {
		super(context);
	}
}
