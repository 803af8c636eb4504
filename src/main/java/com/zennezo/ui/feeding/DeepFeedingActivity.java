/*
 * Handles feeding deep links: it reads the link's last path segment, picks the matching feeding
 * screen and starts it, then finishes without a transition. The tools promo link goes straight to
 * the promo screen. The other known links open the feeding screen with a selection or type extra,
 * or the history screen. Those links fall back to the startup screen when the account has not
 * reported a birth or has no active child. Unknown links show the deep link error overlay instead
 * of starting anything.
 */
package com.zennezo.ui.feeding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.feeding.promo.FeedingPromoActivity;
import com.zennezo.utils.UIUtils;

public class DeepFeedingActivity extends BaseOverlayActivity {
    public DeepFeedingActivity() {}

    /**
     * Types returned by resolveFeedingType. FEED_UNKNOWN marks a link that cannot be handled.
     */
    private static final int FEED_UNKNOWN = -1;

    private static final int FEED_BREASTFEEDING = 0;
    private static final int FEED_BOTTLE_FEEDING = 1;
    private static final int FEED_PUMPING = 2;
    private static final int FEED_HISTORY = 3;
    private static final int FEED_TOOLS_PROMO = 4;
    private static final int FEED_DIAPERS = 5;
    private static final int FEED_ADD_MORE = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.getSupportActionBar(this).hide();
        Intent receivedIntent = getIntent();
        // Any intent whose action is not the expected view action is closed at once.
        if (!ZenneZoConfig.Intent.ACTION_VIEW.equals(receivedIntent.getAction())) {
            finish();
            return;
        }

        /*
         * Decide which feeding screen to open.
         */
        Uri receivedUri = getIntent().getData();
        int feedingType = resolveFeedingType(receivedUri);

        Intent intentToFire;
        // The promo screen receives the original link, and it skips the account check below.
        if (feedingType == FEED_TOOLS_PROMO) {
            /* Launch Tracking Tools promo screen */
            intentToFire = new Intent(this, FeedingPromoActivity.class);
            intentToFire.setData(receivedUri);
        } else {
            intentToFire = new Intent(this, FeedingActivity.class);

            switch (feedingType) {
            case FEED_BREASTFEEDING:
                intentToFire.putExtra(FeedingActivity.EXTRA_SELECTION, 1);
                break;

            case FEED_BOTTLE_FEEDING:
                intentToFire.putExtra(FeedingActivity.EXTRA_SELECTION, 2);
                break;

            case FEED_PUMPING:
                intentToFire.putExtra(FeedingActivity.EXTRA_SELECTION, 4);
                break;

            case FEED_HISTORY:
                // History opens its own activity rather than the feeding screen with an extra.
                intentToFire = new Intent(this, FeedingActivity.HistoryActivity.class);
                intentToFire.putExtra(FeedingActivity.EXTRA_TYPE, 16);
                break;

            case FEED_ADD_MORE:
                intentToFire.putExtra(FeedingActivity.EXTRA_TYPE, 1024);
                break;

            case FEED_DIAPERS:
                intentToFire.putExtra(FeedingActivity.EXTRA_TYPE, 256);
                break;

            case FEED_UNKNOWN:
            default: {
                /*
                 * Unsupported link: show the error page.
                 */
                showDeepLinkOverlay(true);
                return;
            }
            }

            // Every resolved type except the promo is redirected to startup when there is no
            // reported birth or the active child id is -1.
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(this);
            if (!accountInfo.hasReportedBirth()
                    || accountInfo.getActiveChildLocalId() == -1L) {
                /* Birth not reported or no active child: run startup activity */
                intentToFire = new Intent(this, StartupActivity.class);
            }
        }

        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The referrer is tracked only on a fresh create, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            trackReferrer(true);
        }
        if (getCallingActivity() != null) {
            intentToFire.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intentToFire);
        // Remove the animation.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The link must start with the feeding base URI, and its last path segment picks the type. For
     * example, a feeding link ending in "pumping" gives FEED_PUMPING. A null link, another base,
     * an empty segment or an unlisted segment all give FEED_UNKNOWN.
     */
    public static int resolveFeedingType(@Nullable Uri link) {
        int feedingType = FEED_UNKNOWN;
        if (link!= null) {
            if (link.toString()
                    .startsWith(ZenneZoConfig.Intent.WTE_APP_URI_FEEDING.toString())) {
                String path = link.getLastPathSegment();
                if (!TextUtils.isEmpty(path)) {
                    // Check whether the path is supported
                    switch (path) {
                    case "breastfeeding":
                        feedingType = FEED_BREASTFEEDING;
                        break;

                    case "bottlefeeding":
                        feedingType = FEED_BOTTLE_FEEDING;
                        break;

                    case "pumping":
                        feedingType = FEED_PUMPING;
                        break;

                    case "history":
                        feedingType = FEED_HISTORY;
                        break;

                    case "diaper":
                        feedingType = FEED_DIAPERS;
                        break;

                    case "add-more":
                        feedingType = FEED_ADD_MORE;
                        break;

                    case "tools-promo":
                        return FEED_TOOLS_PROMO;

                    default:
                    }
                }
            }
        }
        return feedingType;
    }

    /**
     * Lets callers check a link before launching this activity, using the same rules as onCreate.
     */
    public static boolean isValidUri(@Nullable Uri link) {
        return resolveFeedingType(link) != FEED_UNKNOWN;
    }
}
