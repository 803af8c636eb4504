/*
 * Collects player timing and error details into parameter maps keyed by short codes. Timers are
 * stored in a shared name-to-Timing map that other classes, such as the TTFF handler, fill;
 * finishTimer closes one and adds properties to it, while sentFlags decides whether a timer name
 * still receives the content id. reportException classifies an exception into a numeric code and
 * passes it to reportError together with a message, and contentId, set from outside, is attached
 * whenever it is non-empty.
 */
package app.player.metrics;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import java.io.IOException;
import java.util.HashMap;

import androidx.webkit.internal.i_2;

public final class PlayerMetricsTracker implements ConsentPoller {
	public String contentId;
	public final i_2 bridge;
	/**
	 * Maps a timer name to a Boolean; true means the name is treated as already sent.
	 */
	public final HashMap sentFlags;
	public final HashMap timers;

	public PlayerMetricsTracker(@NonNull i_2 delegate) {
		bridge = delegate;
		sentFlags = new HashMap();
		timers = new HashMap();
		// Mark the TTFF keys as already sent
		for (String key : TtffKeys.ttffKeys) {
			sentFlags.put(key, true);
		}
	}

	public void reportError(int errorCode, @Nullable String errorMessage) {
		HashMap<String, String> extraParams = new HashMap<>();
		if (errorMessage != null && errorMessage.length() > 0) {
			// Strip the player's error prefix if present
			if (errorMessage.startsWith("Error loading player: ")) {
				// Strips the 22-character prefix, so "Error loading player: timeout" becomes
				// "timeout".
				errorMessage = errorMessage.substring(22);
			}
			// Keeps at most the first 64 characters of the message; an empty or null message adds
			// no "sem" entry at all.
			extraParams.put("sem", errorMessage.length() > 64 ? errorMessage.substring(0, 64) : errorMessage);
		}
		extraParams.put("sec", String.valueOf(errorCode));
		if (!TextUtils.isEmpty(contentId)) {
			extraParams.put("id", contentId);
		}
	}

	public void finishTimer(@NonNull String tag) {
		long now = SystemClock.elapsedRealtime();
		Timing time = (Timing) timers.get(tag);
		if (time != null) {
			// Subtracts paused time from wall time on the monotonic clock; for example, start
			// 1000, now 4500 and pause 500 give 3000 ms.
			time.duration = now - time.startTime - time.pausedTime;
			switch (time.name) {
				case "se" -> {
					time.properties.put("sst", Long.toString(time.duration));
					time.properties.put("sov", Build.VERSION.RELEASE);
				}
				case "ss" -> time.properties.put("sff", Long.toString(time.duration));
			}
			// A missing flag counts as not yet sent, so the first finish of an unflagged timer
			// gets the content id.
			if (sentFlags.get(time.name) == null || !(Boolean) sentFlags.get(time.name)) {
				if (!TextUtils.isEmpty(contentId)) {
					time.properties.put("id", contentId);
				}
				// Setup timers are only handled once
				if (time.name.equals("se")) {
					// Only "se" becomes flagged, so later "se" finishes skip the id while other
					// names keep receiving it.
					sentFlags.put(time.name, true);
				}
			}
		}

	}

	public void reportException(@NonNull Exception e) {
		int code;
		code = -1;
		Throwable original = e;

		// Unwraps one level so classification looks at the playback exception's cause; a null
		// cause leaves nothing to match, so the code stays -1.
		if (original instanceof ExoPlaybackException) {
			original = original.getCause();
		}

		String mMessage = e.getMessage();

		Throwable current = e;
		// Walks the cause chain of the exception as received until a non-null message is found, or
		// the chain ends with the message still null.
		while (mMessage == null && current.getCause() != null) {
			current = current.getCause();
			mMessage = current.getMessage();
		}

		// The order matters: response-code and parser exceptions are IOException subtypes in
		// media3, so checking IOException first would hide codes 100 and 105.
		if (original instanceof HttpDataSource.InvalidResponseCodeException) {
			code = 100;
		} else if (original instanceof ParserException) {
			code = 105;
		} else if (original instanceof IOException) {
			code = 106;
		} else if (original instanceof MediaCodecRenderer.DecoderInitializationException) {
			code = 107;
		} else if (original instanceof IllegalArgumentException) {
			code = 108;
		}
		reportError(code, mMessage);
	}
}
