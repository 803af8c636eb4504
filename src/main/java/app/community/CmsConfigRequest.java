package app.community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Objects;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Abstract class for CMS requests
 */
public abstract class CmsConfigRequest extends JsonCommand {

	/**
	 * Sent as one encoded path segment, so slashes in the id are escaped rather than adding
	 * segments.
	 */
	public final String configId;

	public CmsConfigRequest(String configId) {
		this.configId = configId;
	}

	public CmsConfigRequest(Parcel in) {
		this.configId = in.readString();
	}

	@Override
	public final int getUrlResId() {
		return 2132019516;
	}

	@Override
	public final void appendJsonParams(Uri.Builder urlBuilder, Request.Builder requestBuilder) {
		// Produces CMSContent/api/v1/config/{configId}?source=android, plus an environment
		// parameter when one is configured.
		Uri.Builder builder = urlBuilder
				.appendEncodedPath("CMSContent/api/v1/config")
				.appendPath(configId)
				.appendQueryParameter("source", "android");
		Context context = this.context;
		String environment = context.getString(2132017386);
		// An empty environment string leaves the parameter out entirely.
		if (!TextUtils.isEmpty(environment)) {
			builder.appendQueryParameter("environment", environment);
		}
		Uri url = builder.build();
		requestBuilder.url(url.toString());
	}

	@Override
	public final void processJsonResponse(
			int responseCode, Response request,
			ResponseBody response, Bundle resultData
	) throws IOException {
		JsonReader reader = null;
		try {
			// Collect response
			reader = openJsonReader(response);
			// On success this base class writes no status. deliverResult must write it.
			Object data = parseBody(reader);
			deliverResult(resultData, data);
		} catch (IllegalStateException | AssertionError e) {
			logFailure("Unable to parse response", e);
			ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
		} finally {
			// Close reader.
			CommonUtils.closeQuietly(reader);
		}
	}

	/**
	 * Override this method to deliver the result.
	 * @param resultData the result {@link Bundle} to provide data
	 * @param data the provided data
	 */
	public abstract void deliverResult(Bundle resultData, Object data);

	/**
	 * Override this method to handle the parsing process.
	 * @param reader the {@link JsonReader} of the server response.
	 * @return the parsed data provided to the {@link #deliverResult(Bundle, Object)} method
	 * @throws IOException if reading the response fails
	 */
	public abstract Object parseBody(JsonReader reader) throws IOException;

	/**
	 * Subclasses of different types are never equal, even when configId matches, because getClass
	 * is compared.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;
		CmsConfigRequest request = (CmsConfigRequest) o;
		return Objects.equals(this.configId, request.configId);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(super.hashCode(), this.configId);
	}

	/**
	 * Only configId is written and nothing from super, matching the Parcel constructor. Because
	 * this method is final, subclasses cannot parcel extra fields.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(configId);
	}
}
