/*
 * Watches the message EditText for a link, loads a preview for it and shows or hides a preview
 * view to match. loadPreview passes the text to the LinkExtractor, and the extractor's result
 * reaches onLinkExtracted through ExtractCallbackRelay. A non-empty URL becomes a Request to the
 * loader, whose results come back through loaderCallback into updatePreview; updatePreview stores
 * the state, binds the view holder and sets visibility through visibilityFor. An action click on
 * the preview disables its URL, which hides it, and onSaveInstanceState and onCreate carry the
 * state across recreation. Until setupListeners runs, which build does, extracted URLs and clicks
 * reach no one.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Supplier;

import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.utils.linkpreview.LinkExtractor;
import com.zennezo.utils.linkpreview.Preview;
import com.zennezo.utils.linkpreview.loader.LinkPreviewLoader2;
import com.zennezo.utils.linkpreview.loader.Request;
import com.zennezo.utils.linkpreview.viewholders.LinkPreviewViewHolder;

/**
 * A manager instance that handles all things related to link preview on a message text.
 */
public class LinkPreviewManager {

    /**
     * URL most recently extracted from the text. Loader results are applied only when their target
     * matches it, so a result for an older URL is ignored.
     */
    public @Nullable String previewLink;
    /**
     * URL whose preview has been turned off, either by an action click or by a lookup that found
     * nothing. visibilityFor hides a preview whose URL equals it.
     */
    public @Nullable String disabledUrl;
    public @Nullable Preview preview;
    /**
     * Whether the last applied result reported a load error. An error keeps updatePreview from
     * disabling that URL.
     */
    public boolean hasError;
    /**
     * URL of the last result applied by updatePreview. previewLink, by contrast, is set as soon as
     * a request starts.
     */
    public @Nullable String resolvedUrl;

    /**
     * Bundle keys, each prefixed with the class name in the static block so they don't clash with
     * other entries in the same saved-state Bundle.
     */
    public static final String KEY_PREVIEW;
    public static final String KEY_REQUESTED_PREVIEW_URL;
    public static final String KEY_DISABLED_URL;
    public static final String KEY_RESOLVED_PREVIEW_URL;
    public static final String KEY_HAS_PREVIEW_REQUEST_ERROR;

    public final @NonNull Supplier<Account> accountProvider;
    public final @NonNull Supplier<LinkPreviewLoader2> previewLoaderProvider;
    /**
     * Given to the extractor before this manager exists. setupListeners points it at
     * onLinkExtracted.
     */
    public final @NonNull ExtractCallbackRelay urlCallbackRelay;
    public final @NonNull LinkExtractor linkExtractor;
    public final @NonNull EditText editText;
    /**
     * Null when the Builder got no preview view or no listener. Every view update is then skipped
     * and only the state fields change.
     */
    public final @Nullable LinkPreviewViewHolder previewViewHolder;
    public final @Nullable PreviewClickRelay clickRelay;

    /**
     * This one instance is the target of every request, so every load result for the current
     * previewLink goes through updatePreview.
     */
    public final LinkPreviewLoader2.Callback loaderCallback =
            new LinkPreviewLoader2.Callback() {
                @Override
                public void onShowPlaceholder(@NonNull String targetUrl) {
                }

                @Override
                public void onLinkPreviewLoaded(@NonNull String targetUrl, @Nullable Preview preview, boolean hasError) {
                    // If the text now holds a different link or none, a late result for the
                    // earlier link no longer matches previewLink and is dropped.
                    if (ObjectsCompat.equals(targetUrl, previewLink)) {
                        updatePreview(targetUrl, preview, hasError);
                    }
                }
            };

    static {
        final String name = LinkPreviewManager.class.getName();

        KEY_PREVIEW = name + ".PREVIEW";
        KEY_REQUESTED_PREVIEW_URL = name + ".REQUESTED_PREVIEW_URL";
        KEY_RESOLVED_PREVIEW_URL = name + ".RESOLVED_PREVIEW_URL";
        KEY_HAS_PREVIEW_REQUEST_ERROR = name + ".HAS_PREVIEW_REQUEST_ERROR";
        KEY_DISABLED_URL = name + ".DISABLED_DISABLED_URL";
    }

    public LinkPreviewManager(@NonNull EditText editText,
                       @NonNull Supplier<Account> accountProvider,
                       @NonNull Supplier<LinkPreviewLoader2> previewLoaderProvider,
                       @NonNull ExtractCallbackRelay urlCallbackRelay,
                       @NonNull LinkExtractor linkExtractor,
                       @Nullable LinkPreviewViewHolder previewViewHolder,
                       @Nullable PreviewClickRelay clickRelay) {
        this.editText = editText;
        this.accountProvider = accountProvider;
        this.previewLoaderProvider = previewLoaderProvider;
        this.urlCallbackRelay = urlCallbackRelay;
        this.linkExtractor = linkExtractor;
        this.previewViewHolder = previewViewHolder;
        this.clickRelay = clickRelay;
    }

    /**
     * Points both relays at this manager; extracted URLs and action clicks are lost before this
     * runs. build calls it once.
     */
    public final void setupListeners() {
        // Assign Manager's loaded link listener
        urlCallbackRelay.setDelegate(this::onLinkExtracted);
        // Disable the preview when its action is clicked
        if (this.clickRelay != null) {
            this.clickRelay.setDelegate(new EntryClickListener2<Preview>() {
                    @Override
                    public void onEntryClick(View v, Preview preview) {
                    }

                    @Override
                    public void onActionClick(View v, Preview preview) {
                        // Disables the clicked preview's URL, which hides the view.
                        setDisabledPreviewUrl(preview.getUrl());
                    }
                });
        }
    }

    /**
     * Changes disabledUrl and recomputes visibility against the stored preview without rebinding;
     * passing the value already held does nothing. Passing null makes the stored preview visible
     * again, if there is one.
     */
    public void setDisabledPreviewUrl(final @Nullable String url) {
        if (!ObjectsCompat.equals(this.disabledUrl, url)) {
            this.disabledUrl = url;
            if (this.previewViewHolder != null) {
                this.previewViewHolder.itemView.setVisibility(visibilityFor(this.preview, url));
            }
        }
    }

    public void updatePreview(final @Nullable String linkPreviewUrl, final @Nullable Preview linkPreview, final boolean loadError) {
        // Does nothing when the URL, preview and error flag all equal the stored ones, so a
        // repeated identical result neither rebinds nor changes visibility.
        if (!ObjectsCompat.equals(this.resolvedUrl, linkPreviewUrl) || !ObjectsCompat.equals(this.preview, linkPreview) || this.hasError != loadError) {
            // Both URL fields take the result's URL, so after this step the requested link and the
            // resolved link are the same.
            this.previewLink = linkPreviewUrl;
            this.resolvedUrl = linkPreviewUrl;
            this.preview = linkPreview;
            this.hasError = loadError;
            // No link preview found. Disable preview for this link.
            if (!TextUtils.isEmpty(linkPreviewUrl) && linkPreview == null && !loadError) {
                this.disabledUrl = linkPreviewUrl;
            }
            // Bind and show preview
            if (this.previewViewHolder != null) {
                // With a null preview the holder keeps its old binding, but visibilityFor returns
                // GONE, so that content isn't shown.
                if (linkPreview != null) {
                    this.previewViewHolder.bindView(linkPreview);
                }
                // Reads the disabledUrl field, which the step above may just have set.
                this.previewViewHolder.itemView.setVisibility(visibilityFor(linkPreview, this.disabledUrl));
            }
        }
    }

    /**
     * previewLink is set before the request, so loaderCallback accepts only results for this URL.
     * A null or empty URL instead clears the stored preview through updatePreview(null, null,
     * false); for example, deleting the link from the text hides its preview.
     */
    public final void onLinkExtracted(@Nullable String url) {
        this.previewLink = url;
        if (!TextUtils.isEmpty(url)) {
            LinkPreviewLoader2 previewLoader = this.previewLoaderProvider.get();
            // If the supplier yields no loader, no request is made. previewLink still holds the
            // new URL, so results for earlier URLs are ignored.
            if (previewLoader != null) {
                Request request = new Request.Builder()
                    .url(url)
                    .target(this.loaderCallback)
                    .build();
                previewLoader.load(request);
            }
        } else {
            updatePreview(null, null, false);
        }
    }

    /**
     * Reads back what onSaveInstanceState wrote; a null Bundle keeps the defaults. previewLink and
     * disabledUrl are set directly, then updatePreview applies the rest. The fields start out null
     * and false, so a non-null resolved URL, a non-null preview or a true error flag counts as a
     * change, and updatePreview then replaces previewLink with the resolved URL. Only when all
     * three are empty does the saved requested link stay.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString(KEY_RESOLVED_PREVIEW_URL);
            Preview preview = savedInstanceState.getParcelable(KEY_PREVIEW);
            boolean hasError = savedInstanceState.getBoolean(KEY_HAS_PREVIEW_REQUEST_ERROR);
            this.previewLink = savedInstanceState.getString(KEY_REQUESTED_PREVIEW_URL);
            this.disabledUrl = savedInstanceState.getString(KEY_DISABLED_URL);
            updatePreview(url, preview, hasError);
        }
    }

    /**
     * Writes every state field under the keys that onCreate reads, so the two methods must change
     * together.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(KEY_PREVIEW, this.preview);
        outState.putString(KEY_REQUESTED_PREVIEW_URL, this.previewLink);
        outState.putString(KEY_RESOLVED_PREVIEW_URL, this.resolvedUrl);
        outState.putString(KEY_DISABLED_URL, this.disabledUrl);
        outState.putBoolean(KEY_HAS_PREVIEW_REQUEST_ERROR, this.hasError);
    }

    // returns GONE if there is no preview or it has been disabled
    public final int visibilityFor(@Nullable Preview linkPreview, @Nullable String disabledUrl) {
        // Example: a preview for "a" with disabledUrl "a" gives GONE, and the same preview with
        // disabledUrl "b" or null gives VISIBLE. A null preview gives GONE whatever disabledUrl
        // is.
        return linkPreview == null || ObjectsCompat.equals(linkPreview.getUrl(), disabledUrl) ? View.GONE : View.VISIBLE;
    }

    /**
     * @return the requested preview link
     */
    @Nullable
    public String getPreviewLink() {
        return this.previewLink;
    }

    /**
     * Could be used to decide whether link preview call should be enabled or not
     * @return true, if there is no preview link or it hasn't been disabled
     */
    public boolean isPreviewAllowed() {
        // Example: previewLink "a" with disabledUrl "a" gives false, and with disabledUrl "b"
        // gives true.
        return TextUtils.isEmpty(this.previewLink) || !this.previewLink.equals(this.disabledUrl);
    }

    /***
     * Starts loading a preview
     */
    public void loadPreview() {
        // Reads the whole current text. The extractor was built with this manager's
        // ExtractCallbackRelay, whose delegate is onLinkExtracted.
        this.linkExtractor.extract(this.editText.getText());
    }

    /**
     * Forwards extractor callbacks to a delegate set later and drops them while none is set. This
     * lets build create the extractor before the manager.
     */
    public static class ExtractCallbackRelay implements LinkExtractor.Callback {

        @Nullable public LinkExtractor.Callback delegate;

        @Override
        public void onUrlExtracted(@Nullable final String url) {
            if (this.delegate != null) {
                this.delegate.onUrlExtracted(url);
            }
        }

        public void setDelegate(@Nullable LinkExtractor.Callback del) {
            this.delegate = del;
        }
    }

    /**
     * Forwards preview clicks to a delegate set later and ignores them while none is set. This
     * lets build create the view holder before the manager.
     */
    public static class PreviewClickRelay implements EntryClickListener2<Preview> {

        @Nullable public EntryClickListener2<Preview> delegate;

        @Override
        public void onEntryClick(final View v, final Preview item) {
            if (this.delegate != null) {
                this.delegate.onEntryClick(v, item);
            }
        }

        @Override
        public void onActionClick(final View v, final Preview item) {
            if (this.delegate != null) {
                this.delegate.onActionClick(v, item);
            }
        }

        public final void setDelegate(@Nullable EntryClickListener2<Preview> del) {
            this.delegate = del;
        }
    }

    /**
     * Collects the parts of a manager. messageView and at least one host are required; the rest
     * are optional.
     */
    public static class Builder {

        public EditText messageView;
        public BaseActivity activityHost;
        public BaseFragment fragmentHost;
        public EntryClickListener2<Preview> previewListener;
        public View previewView;
        public Supplier<Account> accountProvider;
        public Supplier<LinkPreviewLoader2> previewLoaderProvider;

        public Builder() {}

        public Builder accountProvider(@NonNull final Supplier<Account> provider) {
            this.accountProvider = provider;
            return this;
        }

        public Builder messageView(@NonNull EditText editText) {
            this.messageView = editText;
            return this;
        }

        public Builder previewLoaderProvider(@NonNull Supplier<LinkPreviewLoader2> previewLoaderProvider) {
            this.previewLoaderProvider = previewLoaderProvider;
            return this;
        }

        public Builder previewView(@Nullable final View previewView,
                                   @NonNull final EntryClickListener2<Preview> extendedPreviewClickListener) {
            this.previewView = previewView;
            this.previewListener = extendedPreviewClickListener;
            return this;
        }

        public Builder host(@NonNull final BaseActivity host) {
            this.activityHost = host;
            return this;
        }

        public Builder host(@NonNull final BaseFragment host) {
            this.fragmentHost = host;
            return this;
        }

        public LinkPreviewManager build() {
            final PreviewClickRelay clickRelay;
            final LinkPreviewViewHolder previewHolder;
            // A preview view is wired only when both the view and a listener are given. Otherwise
            // the manager has no holder and no click relay.
            if (this.previewView != null && this.previewListener != null) {
                clickRelay = new PreviewClickRelay() {
                    @Override
                    public void onEntryClick(final View v, final Preview item) {
                        // The super call reaches the manager's delegate first, so the URL is
                        // already disabled by the time the caller's listener sees an action click.
                        super.onEntryClick(v, item);
                        previewListener.onEntryClick(v, item);
                    }

                    @Override
                    public void onActionClick(final View v, final Preview item) {
                        super.onActionClick(v, item);
                        previewListener.onActionClick(v, item);
                    }
                };
                previewHolder = new LinkPreviewViewHolder(previewView, clickRelay);
            } else {
                previewHolder = null;
                clickRelay = null;
            }

            // A missing account supplier is replaced by one that returns null, so the constructor
            // always gets a non-null supplier.
            final Supplier<Account> accountProvider = this.accountProvider == null ? () -> null : this.accountProvider;
            if (this.messageView == null) {
                throw new IllegalArgumentException("Message EditText view is missing. See #messageView(EditText)");
            }
            if (this.activityHost == null && this.fragmentHost == null) {
                throw new IllegalArgumentException("Activity and/or Fragment hosts are missing. See #host(BaseActivity), #host(BaseFragment)");
            }

            ExtractCallbackRelay callback = new ExtractCallbackRelay();
            LinkExtractor linkExtractor;
            // When both hosts are set, the activity is used.
            if (this.activityHost != null) {
                linkExtractor = LinkExtractor.getActivityInstance(this.messageView,
                        callback,
                        this.activityHost);
            } else {
                linkExtractor = LinkExtractor.getFragmentInstance(this.messageView,
                        callback,
                        this.fragmentHost);
            }

            LinkPreviewManager manager = new LinkPreviewManager(
                    this.messageView,
                    accountProvider,
                    this.previewLoaderProvider,
                    callback,
                    linkExtractor,
                    previewHolder,
                    clickRelay
            );
            // Without this call the relays have no delegate, and extracted URLs and clicks are
            // lost.
            manager.setupListeners();
            return manager;
        }
    }
}
