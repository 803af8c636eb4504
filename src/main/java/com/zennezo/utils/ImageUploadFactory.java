/*
 * Uploads a batch of local images and blocks until every upload reports back or a timeout passes.
 * ImageUploaderImpl submits one UploadImageCommand per distinct URI, all tagged with one broadcast
 * action built from the caller's suffix and the shared request counter. UploadResultReceiver
 * records each reply's uploaded URL and counts down a latch sized to the URI array. After waiting,
 * the uploader passes the number of successes to the callback, and it throws if any image still
 * lacks a URL.
 */
package com.zennezo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UploadImageCommand;
import com.zennezo.utils.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageUploadFactory {

	public interface ImageUploader {
		@NonNull Map<Uri, String> uploadImages(String contextPath, @NonNull Uri[] urls, @NonNull String localBroadcastReceiverSuffix);
	}

	public interface UploadImagesCountCallback {
		void onUploadImages(int count);
	}

	public static class SimpleUploadImagesCountCallback implements UploadImagesCountCallback {
		@Override
		public void onUploadImages(int count) {
		}
	}

	public static class ImageUploaderImpl implements ImageUploader {
		public static class UploadResultReceiver extends BroadcastReceiver {
			public final Map<Uri, String> results;
			public final CountDownLatch latch;

			public UploadResultReceiver(Map<Uri, String> results, CountDownLatch latch) {
				this.results = results;
				this.latch = latch;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle extras = intent.getExtras();
					// A reply missing either extra is not recorded, so that image keeps its null
					// entry and the batch fails.
					Uri displayImageUri = extras.getParcelable(UploadImageCommand.EXTRA_ORIGINAL_URI);
					String uploadedImageUrl = extras.getString(UploadImageCommand.EXTRA_IMAGE_URL);
					if (displayImageUri != null && !TextUtils.isEmpty(uploadedImageUrl)) {
						results.put(displayImageUri, uploadedImageUrl);
					}
				} finally {
					// Counting down in finally means every reply releases the latch once, even if
					// reading its extras throws.
					latch.countDown();
				}
			}
		}

		public final Context context;
		public final UploadImagesCountCallback callback;

		public ImageUploaderImpl(@NonNull Context context,
						  @NonNull UploadImagesCountCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@SuppressWarnings("deprecation")
		@NonNull
		@Override
		public Map<Uri, String> uploadImages(String contextPath,
											 @NonNull Uri[] urls,
											 @NonNull String localBroadcastReceiverSuffix) {
			int imagesCount = urls.length;
			if (imagesCount <= 0) {
				return Collections.emptyMap();
			}

			final Context context = this.context;
			// The latch counts every URI, duplicates included; each duplicate is counted down at
			// submission, so only distinct uploads stay pending.
			final CountDownLatch latch = new CountDownLatch(imagesCount);

			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			Map<Uri, String> results = Collections.synchronizedMap(new HashMap<>());
			UploadResultReceiver receiver = new UploadResultReceiver(results, latch);
			// The counter suffix gives each call its own action, so concurrent batches never
			// receive each other's replies.
			String action =
					localBroadcastReceiverSuffix +
							ImageUploadFactory.getRequestCounter().getAndIncrement();
			lbm.registerReceiver(receiver, new IntentFilter(action));
			try {
				List<ServiceCommand> commands = new LinkedList<>();
				// Submit requests, skipping duplicate images.
				for (Uri displayImageUri : urls) {
					if (!results.containsKey(displayImageUri)) {
						// The null placeholder marks the URI as pending, lets the check above
						// detect duplicates, and makes an unanswered image count as failed below.
						results.put(displayImageUri, null);
						commands.add(new UploadImageCommand(contextPath, displayImageUri));
					} else {
						latch.countDown();
					}
				}

				for (ServiceCommand command : commands) {
					command.submit(context, action);
				}

				// Wait six minutes for the first image and three more for each further one.
				int n = commands.size();
				// For example, 3 uploads give 2.0 units, or 12 minutes (720000 ms); 1 upload gives
				// 6 minutes. A timeout is not reported by await here and falls through to the
				// result check.
				float waitUnits = (n - 1) * 0.5F + 1.0F;
				latch.await((long)(waitUnits * 6.0f * 60.0f * 1000.0f),
						TimeUnit.MILLISECONDS);

				boolean allUploaded = true;
				int uploaded = 0;
				for (Uri u : results.keySet()) {
					if (results.get(u) != null) {
						++uploaded;
					} else {
						allUploaded = false;
					}
				}

				// Notify if at least one image has been uploaded.
				if (uploaded > 0) {
					// The callback runs before the failure check, so partial successes are
					// reported even when the call then throws.
					callback.onUploadImages(uploaded);
				}

				if (!allUploaded) {
					// Fail if any of the image uploads has failed.
					throw new CommandExecutionException("Image upload failed");
				}
			} catch (InterruptedException e) {
				Log.crashlytics(localBroadcastReceiverSuffix, "Interrupted image upload", e);
				// An interrupt keeps the thread's interrupt status and fails like any other upload.
				Thread.currentThread().interrupt();
				throw new CommandExecutionException("Interrupted image upload");
			} finally {
				// Unregistering in finally releases the receiver on success, failure and interrupt
				// alike.
				lbm.unregisterReceiver(receiver);
			}

			return results;
		}
	}

	/**
	 * Shared by every uploader in the process; getAndIncrement is atomic, so no two calls get the
	 * same number.
	 */
	public static final AtomicInteger requestCounter = new AtomicInteger(0);

	public static ImageUploader getInstance(@NonNull Context context,
											@NonNull UploadImagesCountCallback callback) {
		return new ImageUploaderImpl(context, callback);
	}

	public static AtomicInteger getRequestCounter() {
		return requestCounter;
	}
}
