/*
 * Implements one three-argument Kotlin function whose behaviour is fixed by the type chosen at
 * construction. Type 0 builds a MinDate and type 1 builds a MaxDate, each from the String target
 * plus three Integer arguments. Any other type handles a floating action button click for a
 * PregnancySummaryFragment target: it may send a link-click tracking event labelled with the
 * button text, then starts the tracker activity for the given activity type and returns Unit. The
 * target's expected class depends on type, and every argument is cast without checks, so a
 * mismatched type and target fails with ClassCastException.
 */
package app.feeding;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zennezo.ui.feeding.FloatingActionsController;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.ui.fragment.PregnancySummaryFragment;

import app.forms2.MaxDate;
import app.forms2.MinDate;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

/**
 * Three-argument function whose behaviour is selected by {@link #type}.
 */
public final class DispatchFunction implements Function3 {
    /**
     * Selects the invoke branch: 0 and 1 build date limits, and any other value takes the button
     * click path.
     */
    public final int type;
    public final Object target;

    public DispatchFunction(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.type) {
            case 0:
                // The three Integers are passed in argument order after the target string.
                return new MinDate((String) this.target, ((Integer) first).intValue(), ((Integer) second).intValue(), ((Integer) third).intValue());
            case 1:
                return new MaxDate((String) this.target, ((Integer) first).intValue(), ((Integer) second).intValue(), ((Integer) third).intValue());
            default:
                FloatingActionsController floatingActionController = (FloatingActionsController) first;
                final ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) second;
                final int activityType = (Integer) third;
                TrackingManager tracker;
                String fragmentTag = PregnancySummaryFragment.TAG;
                PregnancySummaryFragment fragment = (PregnancySummaryFragment) this.target;
                // Tracking runs only when TrackingManager reports the fragment's article as
                // missing or inactive; the activity launch below happens either way.
                boolean shouldTrack = TrackingManager.isMissingOrInactive(fragment.article);
                if (shouldTrack) {
                    tracker = fragment.getTracker();
                    String label = button.getText().toString();
                    final String action = "tracker_fab";
                    final String section = "native";
                    final String linkId = "1e384f54acc440478bebd74ff24d92d4";
                    String context = "n/a";
                    HashMap hashMap = TrackingManager.buildSimpleLinkClickParams(linkId, TrackingHelper.sanitizeEventName(label), context, section, action);
                    Map<String, String> sourceParams = TrackingManager.buildSourceContextParams(fragment.getAction2());
                    hashMap.put("Link_click_subtype", "link_click_simple");
                    final String event = "snowplow_link_click";
                    tracker.sendSnowplowEvent(event, hashMap, sourceParams);
                }
                TrackerIntentBuilder trackerIntentBuilder = new TrackerIntentBuilder();
                trackerIntentBuilder.setActivityType(activityType);
                fragment.startActivity(trackerIntentBuilder.buildIntent(button.getContext()));
                return Unit.INSTANCE;
        }
    }
}
