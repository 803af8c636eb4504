/*
 * Converts a pregnancy week summary's body and baby texts into arrays of Spannable paragraphs on a
 * background thread, optionally rewriting them for the baby's gender. loadInBackground returns a
 * Response that holds a copy of the summary plus both arrays. If conversion throws
 * UnsupportedArticleException, it logs the error and returns an error LoaderResponse with HTTP 415
 * as the status.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;

import java.net.HttpURLConnection;

public class PregnancyWeekPersonalizedSummaryLoader2 extends AsyncLoader<LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response>> {

    /**
     * Holds one result; the constructor stores the arrays as given rather than copying them.
     */
    public static class Response {
        public final PregnancyWeekSummary summary;
        public final Spannable[] babyParagraphs;
        public final Spannable[] bodyParagraphs;

        public Response(
                @NonNull PregnancyWeekSummary summary,
                @NonNull Spannable[] babyParagraphs,
                @NonNull Spannable[] bodyParagraphs) {
            this.summary = summary;
            this.babyParagraphs = babyParagraphs;
            this.bodyParagraphs = bodyParagraphs;
        }

        @NonNull
        public Spannable[] getBabyParagraphs() {
            return babyParagraphs;
        }

        @NonNull
        public Spannable[] getBodyParagraphs() {
            return bodyParagraphs;
        }

        @NonNull
        public PregnancyWeekSummary getSummary() {
            return summary;
        }
    }

    public final PregnancyWeekSummary summary;
    public final @Nullable String babyGender;

    public PregnancyWeekPersonalizedSummaryLoader2(@NonNull Context context,
                                                   @NonNull PregnancyWeekSummary summary,
                                                   @Nullable String babyGender) {
        super(context);
        this.summary = summary;
        this.babyGender = babyGender;
    }

    @Override
    public LoaderResponse<Response> loadInBackground() {
        Response response = null;
        UnsupportedArticleException error = null;
        try {
            // Copy of the summary returned with the converted paragraphs.
            PregnancyWeekSummary s = new PregnancyWeekSummary(summary);
            // Both texts are converted from the original summary, not from the copy, and only the
            // copy goes into the Response.
            final Spannable[] body = NativeArticlesLoader.convert(summary.getBody().getText());
            final Spannable[] baby = NativeArticlesLoader.convert(summary.getBaby().getText());
            // Apply gender if defined.
            if (!TextUtils.isEmpty(babyGender)) {
                for (int n = 0; n < baby.length; ++n) {
                    baby[n] = (Spannable) BabyTextPersonalizationUtils.personalizeTextGender(baby[n], babyGender);
                }
                for (int n = 0; n < body.length; ++n) {
                    body[n] = (Spannable) BabyTextPersonalizationUtils.personalizeTextGender(body[n], babyGender);
                }
            }
            response = new Response(s, baby, body);
        } catch (UnsupportedArticleException e) {
            // Only UnsupportedArticleException is caught here; any other exception propagates out
            // of loadInBackground.
            error = new UnsupportedArticleException(e.getMessage());
        }
        final LoaderResponse<PregnancyWeekPersonalizedSummaryLoader2.Response> r;
        // response stays null only when the catch block ran, so error is non-null in the else
        // branch.
        if (response != null) {
            r = new LoaderResponse<>(response);
        } else {
            Log.crashlytics(PregnancyWeekSummaryLoader2.class.getSimpleName(), error);
            r = new LoaderResponse<>(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, error.getMessage(), error);
        }
        return r;
    }
}
