/*
 * Posts a bookmark change for one topic as JSON to the Community topics bookmark path and reports
 * success without reading the response body. The action code and the topic come from the
 * constructor, or are restored from a Parcel in the same order writeToParcel writes them, so the
 * command can be rebuilt after being parceled.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import app.bridge.status.ResultStatus;
import app.consent2.CommonUtils;
import app.feed.model.Topic2;
import app.log.CrashLog;

import com.zennezo.utils.ParcelWebUriUtils;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BookmarkTopicRequest extends AccountCommand {
	
	public final int bookmarkAction;
	public final Topic2 topic;

	public BookmarkTopicRequest(Account account, int action, Topic2 topic) {
		super(account);
		this.bookmarkAction = action;
		this.topic = topic;
	}

	public BookmarkTopicRequest(Parcel in) {
		super(in);
		bookmarkAction = in.readInt();
		topic = ParcelWebUriUtils.readNullableParcelable(in, Topic2.class.getClassLoader(), Topic2.class);
	}

	@Override
	public final boolean isArchivable() {
		return false;
	}

	@Override
	public final void buildUrl(Uri.Builder urlBuilder, Request.Builder requestBuilder) throws JSONException {
		requestBuilder.url(urlBuilder
				.appendEncodedPath("Community/api/v1/topics/bookmark")
				.toString());
		// Only action 0 sends Bookmark true; any other code, for example 1, sends false.
		boolean isBookmarked = bookmarkAction == 0;
		JSONObject jsonObj = new JSONObject();

		// topic is dereferenced without a check, so it must be non-null here even though the
		// Parcel path accepts null. Its subtitle is sent as TopicId and its pinned value as
		// IsArchived.
		Topic2 topic = this.topic;
		jsonObj.put("TopicId", topic.subtitle);
		jsonObj.put("GroupType", CommonUtils.groupTypeName(topic.groupType));
		jsonObj.put("IsArchived", topic.pinned);
		jsonObj.put("Bookmark", isBookmarked);

		requestBuilder.post(RequestBody.create((jsonObj.toString()), JsonCommand.JSON_TYPE));
	}

	@Override
	public final void processJsonResponse(int responseCode, Response request, ResponseBody response, Bundle resultData) {
		// Every response that reaches this method is reported as SUCCESS with its own code.
		ResultStatus.SUCCESS.writeToBundle(responseCode, resultData);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must stay in the order the Parcel constructor reads: superclass fields, the action int,
		// then the nullable topic.
		dest.writeInt(bookmarkAction);
		ParcelWebUriUtils.writeNullableParcelable(dest, topic, flags);
	}

	public static final Creator<BookmarkTopicRequest> CREATOR;

	static {
		CrashLog.getClassName(BookmarkTopicRequest.class);
		CREATOR = new CommandParcelCreator(23);
	}
}
