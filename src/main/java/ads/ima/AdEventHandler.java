/*
 * Turns IMA ad events into player-side reports and queue steps. A first switch reports each event
 * to the controller's current ImaAdSession, its progress tracker and PlayerBridge, mostly as JSON
 * from buildEventJson. A second switch then acts on the controller: it starts a loaded manager on
 * autoplay, blocks or unblocks content, publishes filled companion slots and moves on to the next
 * break once all ads complete. Both switches read the owning AdsController, so its session and
 * current break must be set before events arrive.
 */
package ads.ima;

import android.util.Log;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.ads.AdBreak;
import app.breastfeeding.AdMetricsSampler;
import app.bridge.PlayerBridge;
import app.license.JsArgument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventHandler implements AdEvent.AdEventListener {
    public final AdsController owner;
    /**
     * The manager this handler was attached to; LOADED starts it directly when autoplay is on.
     */
    public final AdsManager adsManager;

    public AdEventHandler(AdsController owner, AdsManager adsManager) {
        this.owner = owner;
        this.adsManager = adsManager;
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {
        // AD_PROGRESS fires repeatedly during playback, so it is the one event type left out of
        // the log.
        if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS) {
            Log.e("IMADBG", "Event: " + adEvent.getType());
        }
        AdsController controller = owner;
        ImaAdSession session = controller.adsRequestState;
        int posValue = controller.adPosition;
        AdBreak adb = controller.currentGroup;
        // The current break's offset is lowercased with Locale.US so the reported offset does not
        // vary with the device locale.
        String loweredPosition = adb.getOffset().toLowerCase(Locale.US);
        AdEvent.AdEventType type = adEvent.getType();
        boolean enabled = controller.hasCuePoints;
        Ad ad = adEvent.getAd();

        code: {
            switch (type) {
                case LOG:
                    Objects.toString(adEvent.getAdData());
                    break code;
                case LOADED:
                    // With cue points the reported position is 1 instead of adPosition;
                    // positionName turns the number into the reported name.
                    int displayPosValue = enabled ? 1 : posValue;
                    String displayPos = ImaAdSession.positionName(displayPosValue);
                    HashMap<String, String> positionData = new HashMap<>();
                    positionData.put("offset", loweredPosition);
                    positionData.put("adposition", displayPos);
                    String jsonData = session.buildEventJson(null, positionData);
                    PlayerBridge bridge = session.bridge;
                    // Fires an adRequest event in the page carrying the offset and position built
                    // above.
                    String js = "playerInstance." + "trigger('adRequest', " + jsonData + ");";
                    JsArgument[] argsArr = new JsArgument[0];
                    bridge.scriptRunner.runScript(js, true, argsArr);
                    break code;
                case STARTED:
                    AdPodInfo podInfo = ad.getAdPodInfo();
                    if (podInfo != null) {
                        AdMetricsSampler metricsSampler = session.progressTracker;
                        int podTotalAds = podInfo.getTotalAds();
                        // Raises the tracker's expected ad count to the pod size and never lowers
                        // it: a count of 1 with a 3-ad pod becomes 3, a count of 4 stays 4.
                        if (metricsSampler.sampleCount < podTotalAds) {
                            metricsSampler.sampleCount = podTotalAds;
                        }
                    }

                    AdMetricsSampler progressTracker2 = session.progressTracker;
                    Ad progressAd = adEvent.getAd();
                    // Only when fixedSampleSize is 0 is onAdBreakStart sent, using the tracker's
                    // target session to build this ad's JSON.
                    if (progressTracker2.fixedSampleSize == 0) {
                        ImaAdSession targetSession = (ImaAdSession) progressTracker2.target;
                        String jsonStr = targetSession.buildEventJson(progressAd, null);
                        (targetSession.bridge).onAdBreakStart(jsonStr);
                    }
                    // pendingAd holds the started ad until COMPLETED or SKIPPED clears it;
                    // CONTENT_RESUME_REQUESTED reports completion for any ad still held.
                    session.pendingAd = adEvent.getAd();
                    session.reportStart(adEvent.getAd());
                    Ad startAd = adEvent.getAd();
                    int one2 = 1;
                    session.reportPlay(startAd, one2);
                    break code;
                case CLICKED:
                    // active marks a click: while it is set, PAUSED reports state 3 instead of 1,
                    // and the next RESUMED reports 3 and clears it.
                    session.active = true;
                    Ad startAd2 = adEvent.getAd();
                    PlayerBridge clickBridge = session.bridge;
                    String clickJson = session.buildEventJson(startAd2, null);
                    clickBridge.onAdClick(clickJson);
                    break code;
                case SKIPPED:
                    // Skip and completion both clear pendingAd, notify the bridge and count one
                    // finished ad on the tracker.
                    session.pendingAd = null;
                    Ad skipAd = adEvent.getAd();
                    String skipJson = session.buildEventJson(skipAd, null);
                    PlayerBridge skipBridge = session.bridge;
                    skipBridge.onAdSkipped(skipJson);
                    AdMetricsSampler metricsSample = session.progressTracker;
                    metricsSample.onSampleCounted(adEvent.getAd());
                    break code;
                case COMPLETED:
                    session.pendingAd = null;
                    Ad completeAd = adEvent.getAd();
                    String completeJson = session.buildEventJson(completeAd, null);
                    PlayerBridge completeBridge = session.bridge;
                    completeBridge.onAdComplete(completeJson);
                    AdMetricsSampler sampleReporter = session.progressTracker;
                    sampleReporter.onSampleCounted(adEvent.getAd());
                    break code;
                case PAUSED:
                    int pauseState = session.active ? 3 : 1;
                    session.reportPause(adEvent.getAd(), pauseState);
                    break code;
                case RESUMED:
                    int resumeState = 1;
                    if (session.active) {
                        resumeState = 3;
                        session.active = false;
                    }
                    Ad resumeAd = adEvent.getAd();
                    session.reportPlay(resumeAd, resumeState);
                    break code;
                case CONTENT_RESUME_REQUESTED:
                    // An ad that started but was neither completed nor skipped still gets a
                    // completion report when content resumes; pendingAd is left as it is here.
                    Ad contentResumeAd = session.pendingAd;
                    if (contentResumeAd != null) {
                        String contentResumeJson = session.buildEventJson(contentResumeAd, null);
                        PlayerBridge contentResumeBridge = session.bridge;
                        contentResumeBridge.onAdComplete(contentResumeJson);
                    }
                    break code;
                default:
                    break code;
            }
        }

        // Second pass for controller actions; event types not listed return with no action.
        switch (adEvent.getType()) {
            default:
                return;
            case STARTED:

                ArrayList<CompanionAdSlot> slotList = new ArrayList<>();
                for (CompanionAdSlot slot : (ArrayList<CompanionAdSlot>) owner.companionSlots) {
                    // Each slot's container is shown when the slot is filled and hidden otherwise.
                    slot.getContainer().setVisibility(
                            (slot.isFilled() ? View.VISIBLE : View.GONE));
                    if (slot.isFilled()) {
                        slotList.add(slot);
                    }
                }
                // With no filled slot, no adCompanions event is sent.
                if (slotList.isEmpty()) {
                    return;
                }

                ImaAdSession companionRequest = owner.adsRequestState;
                JSONObject companionJson = new JSONObject();
                JSONArray subJArray = new JSONArray();
                for (CompanionAdSlot companionAdSlot : slotList) {
                    JSONObject slotObj = new JSONObject();
                    try {
                        slotObj.put("height", companionAdSlot.getHeight());
                        slotObj.put("width", companionAdSlot.getWidth());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subJArray.put(slotObj);
                }
                try {
                    // tag is the ad tag URL that requestNextAd stored on the session.
                    companionJson.put("tag", (String) companionRequest.d);
                    companionJson.put("companions", subJArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String companionJsonStr = companionJson.toString();
                PlayerBridge companionBridge = (PlayerBridge) companionRequest.a;
                // The payload has the shape {"tag": url, "companions": [{"height": 250, "width":
                // 300}]}, one entry per filled slot.
                String companionsJs = "playerInstance.trigger('adCompanions', " + companionJsonStr + ");";
                JsArgument[] companionArgsArr = new JsArgument[0];
                companionBridge.scriptRunner.runScript(companionsJs, true, companionArgsArr);
                break;
            case LOADED:
                // Marks the manager loaded; with autoplay it starts at once, otherwise a later
                // requestAds with autoplay can start it.
                owner.adsLoaded = true;
                if (owner.autoPlay) {
                    owner.playing = true;
                    adsManager.start();
                    return;
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                // Asks the page to block content while the ad plays.
                owner.player.playerHost.runScript("playerInstance.plugins.imaPluginSdk.blockContent();",
                        true);
                return;
            case CONTENT_RESUME_REQUESTED:
                // Content is unblocked only if no breaks remain queued; otherwise nothing changes
                // here.
                owner.tryUnblockContent();
                return;
            case CLICKED:
                // A click sets interactionState to 3 and falls through to RESUMED, so it also
                // marks playing and calls startIfResumed.
                owner.playerSettings.interactionState = 3;
            case RESUMED:
                owner.playing = true;
                owner.adsPlayer.startIfResumed();
                return;
            case ALL_ADS_COMPLETED:
                // Clearing currentGroup makes the next requestAds treat its breaks as new, and the
                // loader is released before playNextGroup loads the next break or unblocks
                // content.
                owner.currentGroup = null;
                owner.releaseLoader();
                owner.playNextGroup();
                return;
        }
    }
}
