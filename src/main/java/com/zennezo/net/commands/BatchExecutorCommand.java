/*
 * Runs a list of ServiceCommands in order as one command and folds their outcomes into a single
 * result Bundle. commands and commandTags are parallel lists: run passes the tag at position i to
 * command i, so both must stay the same length. The batch status is SUCCESS 200 unless a command
 * returns a non-success status or throws. In that case the latest such result is copied in, and
 * with abortOnError the loop stops at the first one. When deliverResults is set, each per-command
 * result is stored through putBundleList and read back with getResults.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Service command to execute a batch of {@link ServiceCommand commands}.
 **/
public class BatchExecutorCommand extends ServiceCommand {
	public static final Parcelable.Creator<BatchExecutorCommand> CREATOR =
			new Parcelable.Creator<BatchExecutorCommand>() {
				@Override
				public BatchExecutorCommand createFromParcel(Parcel source) {
					return new BatchExecutorCommand(source);
				}

				@Override
				public BatchExecutorCommand[] newArray(int size) {
					return new BatchExecutorCommand[size];
				}
			};
	public static final String RESULT_BUNDLES_KEY =
			BatchExecutorCommand.class.getName() + ".RESULT_BUNDLES";

	public final List<ServiceCommand> commands;
	public final List<String> commandTags;
	public boolean deliverResults;

	public boolean abortOnError;

	public BatchExecutorCommand(@NonNull List<ServiceCommand> commands,
								@NonNull List<String> commandTags) {
		this.commands = commands;
		this.commandTags = commandTags;
	}

	public BatchExecutorCommand() {
		this(new LinkedList<>(), new LinkedList<>());
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; this() first supplies the empty
	 * lists that readList and readStringList fill.
	 */
	public BatchExecutorCommand(Parcel in) {
		this();
		in.readList(commands, ServiceCommand.class.getClassLoader());
		in.readStringList(commandTags);
		deliverResults = ParcelCompat.readBoolean(in);
		abortOnError = ParcelCompat.readBoolean(in);
	}

	/**
	 * Utility method to retrieve the sub-command results from the resulting bundle.
	 *
	 * @param resultData command result data.
	 * @return the list of bundles that represent the command results.
	 */
	@Nullable
	public static List<Bundle> getResults(@NonNull Bundle resultData) {
		return getBundleList(resultData, RESULT_BUNDLES_KEY);
	}

	@Nullable
	public static ArrayList<Bundle> getBundleList(@NonNull Bundle bundle, @NonNull String key) {
		ArrayList<Bundle> list = null;
		int length = bundle.getInt(key);
		if (length >= 0) {
			list = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				list.add(bundle.getBundle(key + i));
			}
		}
		return list;
	}

	/**
	 * Stores the count under key and each bundle under key plus its index; a list of two under "r"
	 * writes "r" = 2, "r0" and "r1". A null list is stored as count -1 so getBundleList can tell
	 * it apart from an empty one.
	 */
	public static void putBundleList(@NonNull Bundle bundle,
										  @NonNull String key,
										  @Nullable ArrayList<Bundle> list) {
		if (list == null) {
			bundle.putInt(key, -1);
		} else {
			int length = list.size();
			bundle.putInt(key, length);
			for (int i = 0; i < length; i++) {
				bundle.putBundle(key + i, list.get(i));
			}
		}
	}

	/**
	 * Appends {@code ServiceCommand} to the batch command.
	 *
	 * @param command {@link ServiceCommand}.
	 * @return instance of {@link BatchExecutorCommand}
	 */
	public BatchExecutorCommand add(@NonNull ServiceCommand command, @Nullable String tag) {
		commands.add(command);
		commandTags.add(tag);
		return this;
	}

	public BatchExecutorCommand addAll(@NonNull List<ServiceCommand> commands,
									   @NonNull List<String> tags) {
		this.commands.addAll(commands);
		this.commandTags.addAll(tags);
		return this;
	}

	public BatchExecutorCommand setAbortOnErrorEnabled(boolean enabled) {
		abortOnError = enabled;
		return this;
	}

	public BatchExecutorCommand setDeliverResults(boolean enabled) {
		deliverResults = enabled;
		return this;
	}

	@Override
	@NonNull
	public Bundle run() {
		final Context context = getContext();
		// The flag is read once, so creating the list, filling it and packing it all follow the
		// same value during the run.
		final boolean deliver = deliverResults;
		Bundle errorResult = null;
		int i = 0;
		final int l = commands.size();
		final ArrayList<Bundle> resultList = deliver ? new ArrayList<>(l) : null;
		for (final ServiceCommand command : commands) {
			final Bundle data;
			try {
				// i is advanced while the argument is evaluated, before call runs, so after a
				// break it counts the commands started, including one that threw.
				data = command.call(context, commandTags.get(i++));
				if (deliver) {
					resultList.add(data);
				}

				final Status status = Status.getStatus(data);
				// A failed result stops the loop only when abortOnError is set; a later failure
				// replaces errorResult, so the batch reports the last one.
				if (status != Status.SUCCESS) {
					errorResult = data;
					if (abortOnError) {
						break;
					}
				}
			} catch (Exception ex) {
				// A thrown exception is recorded as ERROR 500, and the loop stops when
				// abortOnError is set.
				Log.e(getClass().getName(), "Can't handle command: " + command, ex);
				Bundle b = new Bundle(2);
				Status.ERROR.setStatus(b, 500);
				errorResult = b;
				if (deliver) {
					resultList.add(errorResult);
				}
				if (abortOnError) {
					break;
				}
			}
		}

		final Bundle bundle = new Bundle();
		// putAll copies the failing result's keys, status included, into the batch bundle.
		if (errorResult != null) {
			bundle.putAll(errorResult);
		} else {
			Status.SUCCESS.setStatus(bundle, 200);
		}

		if (deliver) {
			// Commands that were not run get an empty slot
			for (; i < l; i++) {
				resultList.add(null);
			}
			// With three commands and abortOnError, a failure in the second leaves i at 2, so the
			// stored list is [r0, r1, null], one slot per command.
			putBundleList(bundle, RESULT_BUNDLES_KEY, resultList);
		}
		return bundle;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor.
		dest.writeList(commands);
		dest.writeStringList(commandTags);
		ParcelCompat.writeBoolean(dest, deliverResults);
		ParcelCompat.writeBoolean(dest, abortOnError);
	}

	@NonNull
	public List<ServiceCommand> getCommands() {
		// A read-only view over the live list, so commands appended later through add still show
		// up in it.
		return Collections.unmodifiableList(commands);
	}

	public int getSize() {
		return commands.size();
	}

	/**
	 * Equal only when both flags match and both lists hold equal elements in the same order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		BatchExecutorCommand that = (BatchExecutorCommand) o;
		return this.deliverResults == that.deliverResults &&
				this.abortOnError == that.abortOnError &&
				ObjectsCompat.equals(this.commands, that.commands) &&
				ObjectsCompat.equals(this.commandTags, that.commandTags);
	}

	@Override
	public int hashCode() {
		return ObjectsCompat.hash(commands, commandTags, deliverResults, abortOnError);
	}
}
