/*
 * Fills the baby size tables from a JSON asset bundled with the app, but only when the BabySizes
 * table is empty or forceLoad is set. buildResult holds the static lock declared by
 * SaveBabySizesCommand while it counts rows, parses the asset into a Catalog and passes it to
 * saveConfig. saveConfig runs a SaveBabySizesCommand and turns its status into a boolean. The
 * outcome goes into the result bundle as SUCCESS with 200 or ERROR with 500.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.community.ResponseParsers;
import models.Catalog;
import app.bridge.status.ResultStatus;
import app.sync2.BabySizes;
import app.sync2.ProviderUtils;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Command to load default baby size categories and sponsors from local bundled json file.
 */
public final class LoadDefaultBabySizesCommand extends JobSchedulingCommand {
	public static final String ACTION = LoadDefaultBabySizesCommand.class.getName() + ".ACTION";

	/**
	 * When true, the asset is parsed and saved even if BabySizes already has rows.
	 */
	public final boolean forceLoad;
	/**
	 * Passed on to SaveBabySizesCommand, whose constructor stores it in the static cleanupEnabled
	 * flag; that flag decides whether stored items and sponsors missing from the asset are
	 * deleted.
	 */
	public final boolean pruneStale;

	@NonNull
	public static final Parcelable.Creator<LoadDefaultBabySizesCommand> CREATOR = new androidx.fragment.app.d_2(23);

	public LoadDefaultBabySizesCommand(boolean forceLoad, boolean pruneStale) {
		this.forceLoad = forceLoad;
		this.pruneStale = pruneStale;
	}

	/**
	 * Reads the two flags in the same order writeToParcel writes them.
	 */
	public LoadDefaultBabySizesCommand(@NonNull Parcel source) {
		forceLoad = ParcelWebUriUtils.readBoolean(source);
		pruneStale = source.readInt() != 0;
	}

	@NonNull
	@WorkerThread
	@Override
	public final Bundle buildResult() {
		Bundle result = new Bundle();
		final ReentrantLock lock = SaveBabySizesCommand.lock;
		InputStream in = null;
		JsonReader reader = null;
		try {
			// Holding the lock makes the row count and the save below one step for every holder of
			// SaveBabySizesCommand.lock; the finally block releases it even when the asset can't
			// be opened.
			lock.lock();
			boolean success;
			// A count of zero means nothing is stored yet; if rows exist and the load isn't
			// forced, nothing is read and the result is still SUCCESS.
			if (ProviderUtils.countRows(context.getContentResolver(), BabySizes.CONTENT_URI, null, null) == 0 || forceLoad) {
				in = context.getAssets().open("json/baby_sizes_default_config.json", AssetManager.ACCESS_STREAMING);
				reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Catalog data = ResponseParsers.readSponsorsAndTracker(reader);
				success = saveConfig(data);
			} else {
				success = true;
			}
			if (success) {
				ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
			} else {
				ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
			}
		} catch (IOException e) {
			logFailure("Cannot read local config", e);
			ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
		} finally {
			lock.unlock();
			CommonUtils.closeQuietly(reader, in);
		}
		return result;
	}

	public final boolean saveConfig(@NonNull Catalog data) {
		boolean saved = false;
		// An asset that parses to no sections counts as a failure, so buildResult reports 500
		// without touching the database.
		if (!data.sections.isEmpty()) {
			Bundle saveResult = new SaveBabySizesCommand(data, pruneStale)
					.execute(context, null);
			ResultStatus status = ResultStatus.fromBundle(saveResult);
			saved = (status == ResultStatus.SUCCESS);
		}
		return saved;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		LoadDefaultBabySizesCommand command = (LoadDefaultBabySizesCommand) o;
		// Commands with the same two flags compare equal and hash alike.
		return forceLoad == command.forceLoad && pruneStale == command.pruneStale;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(forceLoad, pruneStale);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeBoolean(forceLoad);
		dest.writeBoolean(pruneStale);
	}
}
