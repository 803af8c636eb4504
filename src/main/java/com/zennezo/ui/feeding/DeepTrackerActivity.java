/*
 * Sends a tracker deep link to the screen it names, then finishes itself without animation.
 * mapUriToTrackerType turns the URI's prefix and last path segment into an internal code. onCreate
 * turns that code into either a promo intent or a TrackerIntentBuilder set to an activity or
 * screen type; for the history code it also builds a filter state from the query parameters.
 * Unmapped codes go to handleIntentDeepLink.
 */
package com.zennezo.ui.feeding;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.consent.util.IntentActions;
import app.dialog.FeedingPromoFragment;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.feeding.promo.FeedingPromoActivity;

import java.util.Locale;

public class DeepTrackerActivity extends BaseOverlayActivity {

    /**
     * Returns 0 to 9 under the feeding prefix, 11 under the history prefix for "filter" or
     * "history", and 10 or 12 to 17 under the tracker prefix. It returns -1 for null data, a URI
     * with no matching prefix, or an unknown segment. Prefixes are checked in order on the whole
     * string, so a feeding URI ending in "sleep" gives 6.
     */
    public static int mapUriToTrackerType(Uri data) {
        if (data == null) {
            return -1;
        }

        String uriString = data.toString();
        if (uriString.startsWith(IntentActions.FEEDING_URI.toString())) {
            String type = data.getLastPathSegment();
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "breastfeeding":
                        return 0;
                    case "bottlefeeding":
                        return 1;
                    case "pumping":
                        return 2;
                    case "history":
                        return 3;
                    case "tools-promo":
                        return 4;
                    case "diaper":
                        return 5;
                    case "sleep":
                        return 6;
                    case "solid-food":
                        return 7;
                    case "tummy-time":
                        return 8;
                    case "custom":
                        return 9;
                }
            }
        }

        // Also reached when a feeding URI had an empty or unknown last segment.
        if (uriString.startsWith(IntentActions.HISTORY_URI.toString())) {
            String s = data.getLastPathSegment();
            if (!TextUtils.isEmpty(s)) {
                if (s.equals("filter") || s.equals("history")) {
                    return 11;
                }
            }
        }

        if (uriString.startsWith(IntentActions.TRACKER_URI.toString())) {
            String type = data.getLastPathSegment();
            if (!TextUtils.isEmpty(type)) {
                // Under the tracker prefix, an unknown non-empty segment returns -1 here; an empty
                // one falls through to the final return.
                int result = -1;
                switch (type) {
                    case "home":
                        result = 10;
                        break;
                    case "symptoms":
                        result = 12;
                        break;
                    case "medication":
                        result = 14;
                        break;
                    case "weight":
                        result = 17;
                        break;
                    case "baby_kicks":
                        result = 15;
                        break;
                    case "memory":
                        result = 16;
                        break;
                    case "custom":
                        result = 13;
                        break;
                }
                return result;
            }
        }

        return -1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        var actionBar2 = getSupportActionBar();
        // Hidden because this activity only forwards to another screen and never shows its own
        // content.
        actionBar2.hide();

        Intent intent = getIntent();
        String action = intent.getAction();

        // Any other action finishes without launching anything.
        if (!IntentActions.ACTION_OPEN_TRACKER.equals(action)) {
            finish();
            return;
        }

        Uri data = getIntent().getData();

        Intent launchIntent;

        int deepType = mapUriToTrackerType(data);

        // The tools-promo link goes straight to the promo screen with its own URI (the default promo
        // page when it names none) and skips the profile check below.
        if (deepType == 4) {
            launchIntent = new Intent(this, FeedingPromoActivity.class);
            // data is non-null here, because code 4 only comes from a URI.
            launchIntent.setData(TextUtils.isEmpty(data.getQueryParameter("uri")) ? FeedingPromoActivity.DEFAULT_PROMO_URI : data);
        } else {
            TrackerIntentBuilder builder = new TrackerIntentBuilder();
            int promoType;
            // Each case sets the builder's target and the promo type used if the promo is shown.
            // Promo numbering differs from the link code: code 5 (diaper) gives activity and promo
            // type 4, code 7 (solid food) gives 8, and code 8 (tummy time) gives 7.
            switch (deepType) {
                case 0:
                    builder.setActivityType(1);
                    promoType = 1;
                    break;
                case 1:
                    promoType = 2;
                    builder.setActivityType(2);
                    break;
                case 2:
                    promoType = 3;
                    builder.setActivityType(3);
                    break;
                case 3:
                    // History opens screen type 16 instead of an activity type; since 3 is below
                    // 10, the profile check still applies and the promo would get type 0.
                    builder.setScreenType(16);
                    promoType = 0;
                    break;
                case 5:
                    promoType = 4;
                    builder.setActivityType(4);
                    break;
                case 6:
                    promoType = 5;
                    builder.setActivityType(5);
                    break;
                case 7:
                    promoType = 8;
                    builder.setActivityType(8);
                    break;
                case 8:
                    promoType = 7;
                    builder.setActivityType(7);
                    break;
                case 9:
                    promoType = 6;
                    builder.setActivityType(6);
                    break;
                case 10:
                    // Code 10 is not below 10, so the tracker home screen skips the profile check.
                    builder.setScreenType(16384);
                    promoType = 0;
                    break;
                case 11: {
                    // Stays null when neither query parameter is present, and null is what goes
                    // into the extras.
                    FilterState filterState = null;
                    String paramValue = null;

                    if (data != null) {
                        paramValue = data.getQueryParameter("type");
                        if (!TextUtils.isEmpty(paramValue)) {
                            // trim applies to the whole value, not to each comma-separated part;
                            // e.g. " Symptoms,Weight " becomes "symptoms,weight".
                            paramValue = paramValue.trim().toLowerCase(Locale.US);
                        }

                        String hasMedia = data.getQueryParameter("has_media");
                        if (!TextUtils.isEmpty(hasMedia)) {
                            hasMedia = hasMedia.trim().toLowerCase(Locale.US);
                        }

                        if (!TextUtils.isEmpty(paramValue) || !TextUtils.isEmpty(hasMedia)) {
                            filterState = new FilterState();

                            if (!TextUtils.isEmpty(paramValue)) {
                                // With a type list present, the six flags start false and only the
                                // named types are set; e.g. "symptoms,memory" sets flags 9 and 11,
                                // leaves 10, 12, 13 and 14 false, and ignores unknown names.
                                String[] types = paramValue.split(",");
                                filterState.setFlag(9, false);
                                filterState.setFlag(11, false);
                                filterState.setFlag(12, false);
                                filterState.setFlag(14, false);
                                filterState.setFlag(10, false);
                                filterState.setFlag(13, false);

                                for (String type : types) {
                                    switch (type) {
                                        case "symptoms":
                                            filterState.setFlag(9, true);
                                            break;
                                        case "medication":
                                            filterState.setFlag(12, true);
                                            break;
                                        case "weight":
                                            filterState.setFlag(14, true);
                                            break;
                                        case "memory":
                                            filterState.setFlag(11, true);
                                            break;
                                        case "custom":
                                            filterState.setFlag(10, true);
                                            break;
                                        case "baby_kicks":
                                            filterState.setFlag(13, true);
                                            break;
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(hasMedia)) {
                                // parseBoolean is true only for "true" in any case; any other
                                // value sets the flag to false.
                                filterState.flag = Boolean.parseBoolean(hasMedia);
                            }
                        }
                    }
                    // The filter state, null or not, goes into the builder's extras under the
                    // timeline fragment's key.
                    Bundle params = builder.getOrCreateExtras(2);
                    params.putParcelable(JournalHistoryTimelineFragment.EXTRA_FILTER_STATE, filterState);
                    builder.openTimeline();
                    promoType = 0;
                    break;
                }
                case 12:
                    builder.setActivityType(9);
                    promoType = 9;
                    break;
                case 13:
                    builder.setActivityType(10);
                    promoType = 10;
                    break;
                case 14:
                    builder.setActivityType(12);
                    promoType = 12;
                    break;
                case 15:
                    builder.setActivityType(13);
                    promoType = 13;
                    break;
                case 16:
                    builder.setActivityType(11);
                    promoType = 11;
                    break;
                case 17:
                    builder.setActivityType(14);
                    promoType = 14;
                    break;
                default: {
                    // Covers -1 and any code without a case; the method returns here, so nothing
                    // is launched and finish is not called on this path.
                    handleIntentDeepLink(true);
                    return;
                }
            }

            // Feeding types open the promo instead while there is no born child set up
            if (deepType < 10) {
                AccountProfile accountProfile = AccountUtil.getProfile(this);
                // An unborn child or a child id of -1 sends the link to the default promo, with
                // promoType as the target activity type argument.
                if (!accountProfile.isBabyBorn() || accountProfile.getChildLocalId() == -1L) {
                    launchIntent = new Intent(this, FeedingPromoActivity.class);
                    launchIntent.setData(FeedingPromoActivity.DEFAULT_PROMO_URI);
                    Bundle args = new Bundle(1);
                    args.putInt(FeedingPromoFragment.TARGET_ACTIVITY_TYPE_ARG, promoType);
                    launchIntent.putExtras(args);
                } else {
                    launchIntent = builder.buildIntent(this);
                }
            } else {
                launchIntent = builder.buildIntent(this);
            }
        }
        // Every launch path reaches this point with launchIntent set.
        launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The referrer is tracked only on first creation, not after recreation.
        if (savedInstanceState == null) {
            trackReferrer(true);
        }

        ComponentName callingActivity = getCallingActivity();
        if (callingActivity != null) {
            // setFlags replaces NEW_TASK and CLEAR_TOP with FORWARD_RESULT, so a result the caller
            // expects goes to the launched screen; NO_ANIMATION is added afterwards.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        // After launching, this activity always finishes, so it never stays on the back stack.
        finish();
    }
}
