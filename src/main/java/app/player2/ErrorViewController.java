/*
 * Drives an error panel over the video player. Player errors and playlist resolution results
 * become a title, a detail text and an optional action button, and progress or limit events hide
 * the panel again. showError is the one place that fills or hides the panel, and it does nothing
 * until ViewSetupCallback has given it a view holder. The action of the shown error is kept in
 * currentAction; the two CallbackAction fields supply the type 0 and type 1 actions.
 */
package app.player2;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ads2.TextFormatter;

import app.ads2.ContentEntry;
import app.collections.ActivityRegistry;
import app.consent2.IabConsentParser;
import app.error.RequestContext;
import app.events2.ErrorEvent;
import app.events2.LimitEvent;
import app.events2.ProgressEvent;
import app.support.LazyConsentCueHolder;

import com.zennezo.R;

import java.util.ArrayList;
import java.util.Arrays;

import v4.AdBreakStartEvent;
import v4.ErrorListener;
import v4.PlaylistItemEvent;

public final class ErrorViewController implements ErrorListener, PlaylistItemEvent, AdBreakStartEvent {

    public final CallbackAction resolveAction;
    public final CallbackAction retryAction;
    public final VideoPlayerFragment fragment;

    public View container;
    public LazyConsentCueHolder viewHolder;
    public RequestContext player;
    public TextFormatter currentAction;

    public ErrorViewController(VideoPlayerFragment fragment) {
        this.fragment = fragment;
        resolveAction = new CallbackAction(this, 0);
        retryAction = new CallbackAction(this, 1);
    }

    /**
     * Expects indices and resultCodes of equal length, with each index a position in items. An
     * empty resultCodes array throws, because no code 1 is found and resultCodes[0] is then read.
     */
    public final boolean handleResults(ArrayList<ContentEntry> items, int[] indices, final int[] resultCodes) {
        Arrays.toString(indices);
        boolean first = true;
        for (int code : resultCodes) {
            if (first) {
                first = false;
            }
            switch (code) {
                case 1:
                case 2:
                case 3:
                    continue;
                default:
                    new StringBuilder("UNKNOWN[").append(code).append("]");
                    break;
            }
        }
        int len = indices.length;
        final ActivityRegistry resolution = new ActivityRegistry(len);
        int typeToResolve = 0;
        boolean addedFlag = false;
        for (int i = 0; i < len; ++i) {
            int resCode = resultCodes[i];
            // Once a code 1 is seen the flag stays set, so every later entry is collected too and
            // typeToResolve ends as the last collected code. Example: codes [2, 1, 3] with indices
            // [4, 7, 9] collect items 7 and 9 and leave typeToResolve at 3, so the generic error
            // is shown and true is returned.
            addedFlag |= resCode == 1;
            if (addedFlag) {
                int itemId = indices[i];
                resolution.put(itemId, items.get(itemId));
                typeToResolve = resCode;
            }
        }
        if (typeToResolve == 0) {
            // Without any code 1, the first code decides the message, and that code is then never
            // 1.
            typeToResolve = resultCodes[0];
        }
        final VideoPlayerFragment fragment = this.fragment;
        // Only a type of 1 offers a ResolveAction, and only with a non-empty registry, which the
        // ResolveAction constructor requires.
        IabConsentParser error = typeToResolve != 1 ?
                new IabConsentParser(fragment.getString(R.string.error_title_player),
                        fragment.getString(R.string.error_detail_generic),
                        null,
                        null) :
                new IabConsentParser(fragment.getString(R.string.error_title_resolve),
                        fragment.getString(R.string.error_detail_resolve),
                        resolution.isEmpty() ? null : new ResolveAction(this, resolution),
                        null);
        showError(error);
        return addedFlag;
    }

    public final void showError(IabConsentParser error) {
        int visibility;
        LazyConsentCueHolder holder = this.viewHolder;
        if (holder != null) {
            ViewGroup container = (ViewGroup) holder.source;
            // 8 is View.GONE; a null error hides the panel and drops its action.
            if (error == null) {
                container.setVisibility(8);
                this.currentAction = null;
                return;
            }
            int hasAction;
            currentAction = (TextFormatter) error.store;
            if (currentAction != null) {
                hasAction = 1;
            } else {
                hasAction = 0;
            }
            // 0 is View.VISIBLE.
            container.setVisibility(0);
            ((TextView) holder.config).setText((String) error.holder);
            ((TextView) holder.listener).setText((String) error.host);
            String buttonText = (String) error.source;
            if (TextUtils.isEmpty(buttonText)) {
                // An error with no button text of its own uses the holder's default label.
                buttonText = (String) holder.cache;
            }
            Button button = (Button) holder.items;
            button.setText(buttonText);
            // The button is visible only when the error carries an action.
            if (hasAction != 0) {
                visibility = 0;
            } else {
                visibility = 8;
            }
            button.setVisibility(visibility);
        }
    }

    @Override
    public final void onError(ErrorEvent errorEvent) {
        int code = errorEvent.code;
        Log.getStackTraceString(errorEvent.cause);
        IabConsentParser error = null;
        // A negative code leaves error null, so the panel is hidden.
        if (code > -1) {
            final VideoPlayerFragment fragment = this.fragment;
            switch (code) {
                // Code 271000 offers the type 0 action, which moves to the next video, with its
                // own button text. Code 270001 offers the type 1 action. Other codes show the
                // generic text with no button.
                case 271000:
                    error = new IabConsentParser(fragment.getString(R.string.error_title_player),
                            fragment.getString(R.string.error_detail_generic),
                            resolveAction,
                            fragment.getString(2132018896));
                    break;
                case 270001:
                    error = new IabConsentParser(fragment.getString(R.string.error_title_resolve),
                            fragment.getString(R.string.error_detail_resolve),
                            retryAction,
                            null);
                    break;
                default:
                    error = new IabConsentParser(fragment.getString(R.string.error_title_player),
                            fragment.getString(R.string.error_detail_generic),
                            null,
                            null);
            }
        }
        showError(error);
    }

    /**
     * Any progress or limit event clears the panel.
     */
    @Override
    public final void onProgress(ProgressEvent progressEvent) {
        showError(null);
    }

    @Override
    public final void onLimit(LimitEvent limitEvent) {
        showError(null);
    }
}
