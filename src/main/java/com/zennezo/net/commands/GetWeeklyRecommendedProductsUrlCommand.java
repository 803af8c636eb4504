/*
 * Reads the recommended-products URL for a pregnancy week. It reuses the request of
 * GetPregnancyWeekSummaryCommand2 but replaces the response handling. onProcessHttpResponse
 * follows Content, then Content, then ParsedContent in the body, and parseRecommendedProducts
 * reads the RecommendedProducts string from there. A non-empty URL is stored under URL_KEY with
 * success. A missing or empty URL gives 400, and a parse exception gives 500 with no URL.
 * onNewInstance builds a fresh command of the same type from the account and week.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetWeeklyRecommendedProductsUrlCommand extends GetPregnancyWeekSummaryCommand2 {
	
	public static final String CLASS_NAME = GetWeeklyRecommendedProductsUrlCommand.class.getName();
	
	public static final String URL_KEY = CLASS_NAME + ".URL";
	
	public static final Parcelable.Creator<GetWeeklyRecommendedProductsUrlCommand> CREATOR
			= new Parcelable.Creator<GetWeeklyRecommendedProductsUrlCommand>() {
		
		@Override
		public GetWeeklyRecommendedProductsUrlCommand[] newArray(int size) {
			return new GetWeeklyRecommendedProductsUrlCommand[size];
		}
		
		@Override
		public GetWeeklyRecommendedProductsUrlCommand createFromParcel(Parcel parcel) {
			return new GetWeeklyRecommendedProductsUrlCommand(parcel);
		}
	};
	
	/**
	 * Extract recommended products url from bundle.
	 * 
	 * @param outData Command bundle.
	 * @return The recommended products url.
	 */
	public static String getUrl(@NonNull Bundle outData) {
		// The bundle must not be null; when no URL was stored, this returns null.
		return outData.getString(URL_KEY);
	}

	/**
	 * Constructs command request for weekly summary.
	 *
	 * @param account the account.
	 * @param week the week.
	 */
	public GetWeeklyRecommendedProductsUrlCommand(@Nullable Account account, int week) {
		super(account, week);
	}

	@NonNull
	@Override
	public GetArticleCommand onNewInstance(@NonNull String lang) {
		// The lang argument is not used. The new instance carries only the account and the week.
		return new GetWeeklyRecommendedProductsUrlCommand(getAccount(), getWeek());
	}

	@Override
	public void onProcessHttpResponse(int statusCode, @NonNull Response response,
			@NonNull ResponseBody responseBody, @NonNull Bundle outData)
			throws JSONException, IOException {
		if (response != null) {
			new StringBuilder().append("From cache: ")
					.append(response.cacheResponse() != null);
		}
		// The reader is declared outside the inner try, so the finally block closes it even after
		// the early return on a parse failure.
		JsonReader reader = null;
		try {
			String url = null;
			try {
				reader = getJsonReader(responseBody);
				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					switch (name) {
						case "Content":
							// A null "Content" is skipped, because calling beginObject on a null
							// token would throw.
							if (reader.peek() != JsonToken.NULL) {
								reader.beginObject();
								while (reader.hasNext()) {
									final String n = reader.nextName();
									switch (n) {
										case "Content":
											if (reader.peek() != JsonToken.NULL) {
												reader.beginObject();
												while (reader.hasNext()) {
													final String name1 = reader.nextName();
													switch (name1) {
														case "ParsedContent":
															// If "ParsedContent" appears more than once, the
															// last value replaces the earlier ones.
															url = parseRecommendedProducts(reader);
															break;
														default:
															reader.skipValue();
													}
												}
												reader.endObject();
											} else {
												reader.skipValue();
											}
											break;
										default:
											reader.skipValue();
									}
								}
								reader.endObject();
							} else {
								reader.skipValue();
							}
							break;
						default:
							reader.skipValue();
					}
				}
				reader.endObject();
			} catch (IllegalStateException | AssertionError e) {
				logException("Exception while parsing weekly content", e);
				Status.ERROR.setStatus(outData, 500);
				return;
			}
			// An empty string is handled like a missing one and gives 400; for example,
			// "RecommendedProducts":"" ends with no URL_KEY entry.
			if (!TextUtils.isEmpty(url)) {
				outData.putString(URL_KEY, url);
				Status.SUCCESS.setStatus(outData, statusCode);
			} else {
				Status.ERROR.setStatus(outData, 400);
			}
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

	@Nullable
	public static String parseRecommendedProducts(@NonNull JsonReader reader)
			throws IOException, JSONException {
		String ret = null;
		// A null "ParsedContent" is consumed and returns null. For {"RecommendedProducts":"abc"}
		// it returns "abc", and other members are skipped.
		if (reader.peek() != JsonToken.NULL) {
			reader.beginObject();
			while (reader.hasNext()) {
				final String name1 = reader.nextName();
				switch (name1) {
					case "RecommendedProducts":
						ret = ContentParser.readString(reader);
						break;
					default:
						reader.skipValue();
				}
			}
			reader.endObject();
		} else {
			reader.skipValue();
		}
		return ret;
	}

	/**
	 * Constructor using Parcel.
	 *
	 * @param parcel Parcel to read from.
	 */
	public GetWeeklyRecommendedProductsUrlCommand(Parcel parcel) {
		// No fields are added, so the parcel state is the superclass's state alone.
		super(parcel);
	}
}
