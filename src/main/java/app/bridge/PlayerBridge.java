package app.bridge;

import app.dispatch7.WebPlayerScriptRunner;
import app.player.event.AdEvent2;

/**
 * The ad classes' link to the player's page (IMA and DAI): each ad event they report is triggered
 * in the page as the player's own event, with the ad's JSON as its payload.
 */
public final class PlayerBridge {
    public final WebPlayerScriptRunner scriptRunner;

    public PlayerBridge(WebPlayerScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
    }

    /** Queued like the player's other scripts until the page is ready. */
    private void trigger(AdEvent2 event, String adJson) {
        scriptRunner.runScript("playerInstance.trigger('" + event.getEventName() + "', " + adJson + ");", true);
    }

    public void onAdBreakStart(String adJson) {
        trigger(AdEvent2.AD_BREAK_START, adJson);
    }

    public void onAdBreakEnd(String adJson) {
        trigger(AdEvent2.AD_BREAK_END, adJson);
    }

    public void onAdClick(String adJson) {
        trigger(AdEvent2.AD_CLICK, adJson);
    }

    public void onAdComplete(String adJson) {
        trigger(AdEvent2.AD_COMPLETE, adJson);
    }

    public void onAdSkipped(String adJson) {
        trigger(AdEvent2.AD_SKIPPED, adJson);
    }

    public void onAdImpression(String adJson) {
        trigger(AdEvent2.AD_IMPRESSION, adJson);
    }

    public void onAdPlay(String adJson) {
        trigger(AdEvent2.AD_PLAY, adJson);
    }

    public void onAdPause(String adJson) {
        trigger(AdEvent2.AD_PAUSE, adJson);
    }

    public void onAdError(String adJson) {
        trigger(AdEvent2.AD_ERROR, adJson);
    }

    public void onAdTime(String adJson) {
        trigger(AdEvent2.AD_TIME, adJson);
    }

    public void onAdViewableImpression(String adJson) {
        trigger(AdEvent2.AD_VIEWABLE_IMPRESSION, adJson);
    }
}
