/*
 * A background loader whose mode, fixed by the constructor used, picks one of three jobs in
 * loadInBackground. Mode 0 works out a visibility flag from the device locale, plus an address
 * lookup on US devices. Along the way it registers a network callback in extra and a locale-change
 * receiver in data, both built with this loader, and onReset unregisters them. Mode 1 parses the
 * lead and trail texts of a PageState and personalises them with a query string. Mode 2 passes a
 * Uri through FileUploadUtils to copy it into the cache. The untyped data and extra fields hold a
 * different type in each mode, so every cast depends on the mode.
 */
package app.loaders;

import app.ads2.PageState;
import app.bridge.status.ResultStatus;
import app.build.ResultLoader;
import app.community.AddressCommand;
import app.community.DelegatingCallback;
import app.community.StringPair;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import app.stories.InstallerLoaderCallbacks;
import app.util.AbstractEncoder;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.FileChooserParams;
import com.zennezo.utils.FileUploadUtils;
import com.zennezo.utils.Outcome;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import com.zennezo.utils.network.NetworkUtils;

public final class ResolvingLoader extends ResultLoader {
    /**
     * In mode 0 this is the registered LocaleChangeReceiver, null before the first load and after
     * reset. In mode 1 it is the query String, and in mode 2 the Uri to copy.
     */
    public Object data;
    /**
     * In mode 0 this is the registered network callback or null. In mode 1 it is the PageState,
     * and in mode 2 the List of FileUploadUtils handlers.
     */
    public Object extra;
    public final int mode;

    public ResolvingLoader(Context context) {
        super(context);
        // The one-argument constructor selects the visibility check.
        this.mode = 0;
    }

    @Override
    public final Object loadInBackground() {
        switch (this.mode) {
            case 0: {
                boolean visible = false;
                try {
                    Context context = getContext();
                    Locale locale = CommonUtils.getLocale(context);
                    String[] usCountries = {"US"};
                    // A US locale leads to the address lookup, and any other country is decided
                    // here from the locale alone.
                    if (!locale.getCountry().equals(usCountries[0])) {
                        String[] hiddenCountries = {"CA", "AU"};
                        String country = locale.getCountry();
                        // The loop sets visible only for CA or AU, and the flip below inverts
                        // that: country AU gives false, and country FR gives true.
                        for (int i = 0; i < 2; i++) {
                            if (country.equals(hiddenCountries[i])) {
                                visible = true;
                                break;
                            }
                        }
                        // Visible in every other non-US country
                        visible ^= true;
                    } else {
                        // The address command runs in this background call, and its result bundle
                        // is inspected straight away.
                        Bundle bundle = new AddressCommand().execute(context, null);
                        StringPair address = AppHelpers.getParcelableCompat(bundle, AddressCommand.ADDRESS_KEY, StringPair.class);
                        if (address != null) {
                            // For a US locale, only an address whose second value is "US" and
                            // first value is "CA" makes the result visible. Any other address
                            // leaves it false.
                            if ("US".equals(address.second) && "CA".equals(address.first)) {
                                visible = true;
                            }
                        } else if (NetworkUtils.isNetworkRecoverableError(bundle.getInt(ResultStatus.STATUS_CODE_KEY))) {
                            // Retry once the network comes back
                            synchronized (this) {
                                // The check on extra under the lock registers at most one network
                                // callback per loader until onReset clears it, even when loads
                                // repeat.
                                if (this.extra == null) {
                                    DelegatingCallback delegatingCallback = new DelegatingCallback(this, 4);
                                    InstallerLoaderCallbacks installerLoaderCallbacks = new InstallerLoaderCallbacks(delegatingCallback);
                                    this.extra = installerLoaderCallbacks;
                                    AbstractEncoder.registerNetworkCallback(context, installerLoaderCallbacks);
                                }
                            }
                        }
                    }
                    // The locale receiver is registered once and kept in data until onReset. It is
                    // skipped if anything earlier in the try throws.
                    synchronized (this) {
                        if (this.data == null) {
                            LocaleChangeReceiver errorAwareFragment = new LocaleChangeReceiver(this, context);
                            this.data = errorAwareFragment;
                            context.registerReceiver(errorAwareFragment, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
                        }
                    }
                } catch (Exception e) {
                    // After any failure, visible keeps whatever value it had before the exception.
                    CrashLog.logErrorWithCause("DontSellInfoVisibilityLoader", "Unable to resolve address", e);
                }
                return visible;
            }
            case 1: {
                String query = (String) this.data;
                PageState pageState = (PageState) this.extra;
                ArticleSpans weekSummary = null;
                UnsupportedArticleException exception;
                try {
                    // The ArticleSpans result is built from this new PageState made from the given
                    // one, not from pageState itself.
                    PageState copy = new PageState(pageState);
                    // An UnsupportedArticleException from this block skips personalisation and
                    // leads to the 415 outcome below.
                    Spannable[] detailTexts = NativeArticleLoader.parseArticleHtml(pageState.trailItem.body, true);
                    Spannable[] summaryTexts = NativeArticleLoader.parseArticleHtml(pageState.leadItem.body, true);
                    // A null or empty query leaves both arrays as parsed. Otherwise each element
                    // is replaced in place by its personalised copy.
                    if (!TextUtils.isEmpty(query)) {
                        int j = 0;
                        for (int i = 0; i < summaryTexts.length; i++) {
                            summaryTexts[i] = SpannableString.valueOf(app.consent2.CommonUtils.personalizeForGender(summaryTexts[i], query));
                        }
                        for (; j < detailTexts.length; j++) {
                            detailTexts[j] = SpannableString.valueOf(app.consent2.CommonUtils.personalizeForGender(detailTexts[j], query));
                        }
                    }
                    weekSummary = new ArticleSpans(copy, summaryTexts, detailTexts);
                    exception = null;
                } catch (UnsupportedArticleException e) {
                    exception = new UnsupportedArticleException(e.getMessage());
                }
                Outcome outcome;
                // weekSummary stays null only when the catch ran, so exception is non-null in the
                // else branch.
                if (weekSummary != null) {
                    outcome = new Outcome(weekSummary);
                } else {
                    CrashLog.logException("PregnancyWeekSummaryLoader2", exception);
                    // This uses the same 415 code as the native-article failure in
                    // MultiModeLoader.
                    outcome = new Outcome(415, exception, exception.getMessage());
                }
                return outcome;
            }
            default: {
                Uri uri = (Uri) this.data;
                Context context = getContext();
                try {
                    // Each pass copies the Uri produced by the pass before. The singleton list
                    // gives one copy, and the empty list returns the Uri unchanged.
                    for (FileUploadUtils handler : (List<FileUploadUtils>) this.extra) {
                        uri = FileUploadUtils.copyUriToCache(context, uri);
                    }
                } catch (Exception e) {
                    // A failed copy is logged, and the last Uri produced successfully is returned.
                    CrashLog.logException("UploaderHandler_UriHandlerLoader", e);
                }
                return uri;
            }
        }
    }

    @Override
    public void onReset() {
        switch (this.mode) {
            case 0:
                // After super.onReset, both registrations from loadInBackground are undone under
                // the same lock that guarded their creation. The fields are cleared so a later
                // load registers again.
                super.onReset();
                Context context = getContext();
                synchronized (this) {
                    InstallerLoaderCallbacks installerLoaderCallbacks = (InstallerLoaderCallbacks) this.extra;
                    if (installerLoaderCallbacks != null) {
                        AbstractEncoder.unregisterNetworkCallback(context, installerLoaderCallbacks);
                        this.extra = null;
                    }
                }
                synchronized (this) {
                    LocaleChangeReceiver errorAwareFragment = (LocaleChangeReceiver) this.data;
                    if (errorAwareFragment != null) {
                        try {
                            // An IllegalArgumentException, which Android throws for a receiver
                            // that is not registered, is ignored so the reset can finish.
                            context.unregisterReceiver(errorAwareFragment);
                        } catch (IllegalArgumentException unused) {
                        }
                        this.data = null;
                        return;
                    }
                    return;
                }
            default:
                super.onReset();
                return;
        }
    }

    public ResolvingLoader(Context context, PageState pageState, String str) {
        super(context);
        this.mode = 1;
        this.extra = pageState;
        // data holds the query and extra holds the PageState, matching the casts in mode 1 of
        // loadInBackground.
        this.data = str;
    }

    public ResolvingLoader(Context context, FileChooserParams fileChooserParams, Uri uri) {
        super(context);
        List handlers;
        this.mode = 2;
        this.data = uri;
        // A copy handler is added only when the Uri differs from fileChooserParams.uri.
        // Objects.equals treats two nulls as equal, so a null Uri with a null params uri gets no
        // handler.
        if (!Objects.equals(uri, fileChooserParams.uri)) {
            handlers = Collections.singletonList(new FileUploadUtils());
        } else {
            handlers = Collections.emptyList();
        }
        this.extra = handlers;
    }
}
