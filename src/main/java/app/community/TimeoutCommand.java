/*
 * Loads the weekly article chosen by an int through the native article loader, and stamps that int
 * into the article's settings id. It reports itself online whatever the device state. It rebuilds
 * itself from the int rather than from the requested URL, and turns any error result without a
 * status code into a 408.
 */
package app.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import com.zennezo.utils.ParcelWebUriUtils;
import content.articles.Article;

import java.io.IOException;
import java.util.Objects;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TimeoutCommand extends NativeArticleLoader {
    public static final Parcelable.Creator<TimeoutCommand> CREATOR = new TypedParcelCreator(0);
    public final int retryCount;

    public TimeoutCommand(int retryCount) {
        // The URL comes from getWeekArticleUrl for this int and is wrapped in a LoggingCommand for
        // the base loader.
        super(new LoggingCommand(ParcelWebUriUtils.getWeekArticleUrl(retryCount)));
        this.retryCount = retryCount;
    }

    public TimeoutCommand(Parcel parcel) {
        super(parcel);
        this.retryCount = parcel.readInt();
    }

    @Override
    public final boolean isOnline(Context context) {
        // Always true, whatever the context reports.
        return true;
    }

    @Override
    public final void processJsonResponse(int statusCode, Response httpRequest, ResponseBody httpResponse, Bundle bundle) throws IOException {
        Response priorRequest = httpRequest.priorResponse();
        if (priorRequest != null) {
            ResponseBody priorBody = priorRequest.body();
        }
        super.processJsonResponse(statusCode, httpRequest, httpResponse, bundle);
    }

    @Override
    public final void deliverResult(Article article, int statusCode, Bundle bundle) {
        if (article != null) {
            // The int is copied into the settings id only when an article was parsed.
            article.settings.id = this.retryCount;
        }
        super.deliverResult(article, statusCode, bundle);
    }

    @Override
    public final NativeArticleLoader createForUrl(String url) {
        // The url argument is ignored, and a copy for the same int is returned.
        return new TimeoutCommand(this.retryCount);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality needs the exact class, equal base state and the same int. hashCode combines the
        // same two parts.
        if (obj == null || TimeoutCommand.class != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        return this.retryCount == ((TimeoutCommand) obj).retryCount;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Integer.valueOf(super.hashCode()), Integer.valueOf(this.retryCount));
    }

    @Override
    public final Bundle buildResult() {
        Bundle result = super.buildResult();
        // An error without a status code is reported as a request timeout
        if (ResultStatus.fromBundle(result) == ResultStatus.ERROR && result.getInt(ResultStatus.STATUS_CODE_KEY) == 0) {
            ResultStatus.ERROR.writeToBundle(408, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after the base state, matching the order of the Parcel constructor.
        parcel.writeInt(this.retryCount);
    }
}
