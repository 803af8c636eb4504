/*
 * Holds the state of one link preview: the requested, resolved and disabled URLs, the preview data
 * and an error flag. An optional card holder shows that state. updatePreview is the single path
 * that changes the preview and redraws the card. restoreState reads the keys that saveState writes
 * and then sends the restored values through updatePreview, so the card is rebound after the
 * activity is recreated. The constructor stores the editor, the suppliers and the holder, and the
 * controller only reads them afterwards.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import supplier.AccountSupplier;
import app.linkcard.LinkCardViewHolder;
import app.helpers.AppHelpers;
import app.consent2.MultiHandler;
import app.linkpreview.model.LinkExtractorThread;
import app.linkpreview.model.LinkPreview;

public final class LinkPreviewController {
    public static final String PREVIEW =
            LinkPreviewController.class.getName() + ".PREVIEW";
    public static final String REQUESTED_PREVIEW_URL =
            LinkPreviewController.class.getName() + ".REQUESTED_PREVIEW_URL";
    public static final String RESOLVED_PREVIEW_URL =
            LinkPreviewController.class.getName() + ".RESOLVED_PREVIEW_URL";
    public static final String HAS_PREVIEW_REQUEST_ERROR =
            LinkPreviewController.class.getName() + ".HAS_PREVIEW_REQUEST_ERROR";
    public static final String DISABLED_URL =
            LinkPreviewController.class.getName() + ".DISABLED_DISABLED_URL";

    public final ForwardingCallback watcher =
            new ForwardingCallback(this);

    public final EditText editText;
    public final AccountSupplier requestManager;
    public final DelegatingCallback previewSupplyController;
    public final LinkExtractorThread previewBinder;
    public final LinkCardViewHolder previewHolder;

    /**
     * Last preview accepted by updatePreview, or null when there is none. saveState parcels it
     * under PREVIEW.
     */
    public LinkPreview previewData;
    public String requestedUrl;
    public String resolvedUrl;
    /**
     * A URL that resolved with no preview and no error. updatePreview sets it, or restoreState
     * restores it. The card stays hidden for any preview whose URL matches it.
     */
    public String disabledUrl;
    public boolean hasRequestError;

    public LinkPreviewController(
            @NonNull EditText editText,
            @NonNull AccountSupplier requestManager,
            @NonNull DelegatingCallback previewSupplyController,
            @NonNull LinkExtractorThread previewBinder,
            @Nullable LinkCardViewHolder previewHolder,
            @Nullable MultiHandler submitEnabler) {
        this.editText = editText;
        this.requestManager = requestManager;
        this.previewSupplyController = previewSupplyController;
        this.previewBinder = previewBinder;
        this.previewHolder = previewHolder;
    }

    /**
     * Returns false only when requestedUrl is non-empty and equals disabledUrl. For example, "a"
     * with disabled "a" gives false, "a" with disabled "b" gives true, and an empty or null
     * request gives true.
     */
    public final boolean hasUnresolvedUrl() {
        return TextUtils.isEmpty(requestedUrl) || !requestedUrl.equals(disabledUrl);
    }

    /**
     * A null bundle leaves every field untouched.
     */
    public final void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final String previewUrl =
                    savedInstanceState.getString(RESOLVED_PREVIEW_URL);
            final LinkPreview preview = AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    PREVIEW,
                    LinkPreview.class
            );
            final boolean previewError =
                    savedInstanceState.getBoolean(HAS_PREVIEW_REQUEST_ERROR);
            // These two fields are set directly, but updatePreview overwrites requestedUrl with
            // the resolved URL whenever anything differs from the current state. A saved request
            // therefore survives only when the resolved URL, the preview and the error flag all
            // match.
            this.requestedUrl =
                    savedInstanceState.getString(REQUESTED_PREVIEW_URL);
            this.disabledUrl =
                    savedInstanceState.getString(DISABLED_URL);
            updatePreview(previewUrl, preview, previewError);
        }
    }

    /**
     * Returns without any effect when the URL, the preview (compared with equals) and the error
     * flag all equal the current values, so repeating a call does not rebind the card.
     */
    public final void updatePreview(String url, LinkPreview preview, boolean hasError) {
        if (!Objects.equals(resolvedUrl, url) ||
                !Objects.equals(previewData, preview) ||
                (hasRequestError != hasError)) {
            this.requestedUrl = url;
            this.resolvedUrl = url;
            this.previewData = preview;
            this.hasRequestError = hasError;

            // A non-empty URL that comes back with no preview and no error becomes the disabled
            // URL. In every other case the earlier disabled URL is kept, not cleared.
            if (!TextUtils.isEmpty(url) && preview == null && !hasError) {
                this.disabledUrl = url;
            }

            Objects.toString(preview);

            final LinkCardViewHolder holder = previewHolder;
            // Without a holder, only the fields change.
            if (holder != null) {
                // A null preview skips bind, and the visibility check below then hides the card.
                if (preview != null) {
                    holder.bind(preview);
                }

                // The card is hidden when the preview belongs to the disabled URL.
                holder.itemView.setVisibility(
                        preview != null && !Objects.equals(preview.getUrl(), disabledUrl) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Writes all five fields under the same keys that restoreState reads. restoreState does not
     * read hasRequestError from its own key; it passes that value on through updatePreview.
     */
    public final void saveState(Bundle outState) {
        outState.putParcelable(PREVIEW, previewData);
        outState.putString(REQUESTED_PREVIEW_URL, requestedUrl);
        outState.putString(RESOLVED_PREVIEW_URL, resolvedUrl);
        outState.putString(DISABLED_URL, disabledUrl);
        outState.putBoolean(HAS_PREVIEW_REQUEST_ERROR, hasRequestError);
    }
}
