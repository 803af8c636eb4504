/*
 * Recognises and builds media URIs under IntentActions.MEDIA_URI, and turns a media JSON payload
 * into such URIs. The base URI's scheme, authority and path segments are split once at class load,
 * and isMediaUri compares against them. parseMediaIds reads the ids and maps each through
 * DynamicColorMapper kind 0, which appends the id as one more segment, the same form mediaIdToUri
 * builds.
 */
package app.breastfeeding;

import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import app.community.JsonCommand;
import app.consent.util.IntentActions;
import app.log.CrashLog;
import app.sync2.ProviderUtils;

import com.zennezo.utils.CommonUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public abstract class MediaCursorHelper {

	public static final List pathSegments;
	public static final String scheme;
	public static final String authority;

	static {
		final Uri authorityUri = IntentActions.MEDIA_URI;
		pathSegments = authorityUri.getPathSegments();
		scheme = authorityUri.getScheme();
		authority = authorityUri.getAuthority();
	}

	public static boolean isMediaUri(@NonNull Uri uri) {
		// Matches only the base path plus exactly one more segment: base/abc passes, while base
		// itself and base/abc/def do not.
		return Objects.equals(uri.getScheme(), scheme)
				&& Objects.equals(uri.getAuthority(), authority)
				&& uri.getPathSegments().size() == 1 + pathSegments.size()
				&& Objects.equals(uri.getPathSegments().subList(0, uri.getPathSegments().size() - 1), pathSegments);
	}

	/**
	 * The media URI of a stored media id: MEDIA_URI plus the id as one more path segment, the form
	 * isMediaUri accepts (FeedingEntryCodec rebuilds its entries' media from the ids the server
	 * sends).
	 */
	public static String mediaIdToUri(String mediaId) {
		return Uri.withAppendedPath(IntentActions.MEDIA_URI, mediaId).toString();
	}

	public static String[] parseMediaIds(String mediaJson) {
		if (!TextUtils.isEmpty(mediaJson)) {
			JsonReader reader = null;
			try {
				reader = JsonCommand.createJsonReader(mediaJson);
				LinkedList mediaIds = new LinkedList();
				// Expects an object whose media field, when not null, is an array of objects. Ids
				// that are missing or empty are dropped, and all other fields are skipped.
				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					if ("media".equals(name)) {
						if (reader.peek() != JsonToken.NULL) {
							reader.beginArray();
							while (reader.hasNext()) {
								reader.beginObject();
								String mediaId = null;
								while (reader.hasNext()) {
									final String name2 = reader.nextName();
									if ("id".equals(name2)) {
										mediaId = ProviderUtils.readString(reader, null);
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
								if (!TextUtils.isEmpty(mediaId)) {
									mediaIds.add(mediaId);
								}
							}
							reader.endArray();
						} else {
							reader.skipValue();
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				return (String[]) mediaIds.stream().map(new DynamicColorMapper(0)).toArray(new StringArrayFactory());
			} catch (Exception e) {
				CrashLog.logErrorWithCause("ActivityCursorHelper$MediaHelper", "Unable to restore media", e);
			} finally {
				CommonUtils.closeQuietly(reader);
			}
		}
		return new String[0];
	}
}
