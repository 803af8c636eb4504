package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.adconfig.AdConfigBase;
import app.dispatch7.WebPlayerController;
import app.dispatch8.HandlerDispatcher;
import app.player.event.AdEvent2;
import app.support.VisibilityTracker;
import config.AdRequestConfig;
import player2.AdStateTracker;
import player2.RelatedPluginTrigger;

/**
 * The ad controls' view model (ControlsRegistry keeps it under ADS_CONTROL) and the listener type
 * of the AD_META event: HandlerDispatcher fills adMessage, skipMessage and skipText from the
 * templates here (the ad config's admessage, skipmessage and skiptext, "xx" standing for the
 * skip offset) or the defaults, and skipOffset from the event. ControlsRegistry creates the
 * other LiveData with their first values; inPictureInPicture is cleared when picture-in-picture
 * ends.
 */
public final class AdMetaEvent extends ControlsEventHandler {
    public WebPlayerController webPlayer;
    public VisibilityTracker listener;
    public HandlerDispatcher contentEvents;
    public HandlerDispatcher castEvents;
    public HandlerDispatcher captionsEvents;
    public RelatedPluginTrigger themeProvider;
    public AdStateTracker fontProvider;
    public boolean inPictureInPicture;

    public String adMessageTemplate;
    public String skipMessageTemplate;
    public String skipTextTemplate;
    public String defaultAdMessage;
    public String defaultSkipMessage;
    public String defaultSkipText;
    public final MutableLiveData<String> adMessage = new MutableLiveData<>();
    public final MutableLiveData<String> skipMessage = new MutableLiveData<>();
    public final MutableLiveData<String> skipText = new MutableLiveData<>();
    public final MutableLiveData<Integer> skipOffset = new MutableLiveData<>();

    public MutableLiveData position;
    public MutableLiveData subtitle;
    public MutableLiveData statusText;
    public MutableLiveData hint;
    public MutableLiveData imageUrl;
    public MutableLiveData duration;
    public MutableLiveData currentTime;
    public MutableLiveData isError;
    public MutableLiveData isComplete;
    public MutableLiveData isSeeking;
    public MutableLiveData bufferPercent;
    public MutableLiveData errorMessage;
    public MutableLiveData captionsText;
    public MutableLiveData thumbnailUrl;
    public MutableLiveData controlsVisible;
    public MutableLiveData isCasting;
    public MutableLiveData chapterTitle;
    public MutableLiveData seekOffset;
    public MutableLiveData remainingTime;

    public AdMetaEvent(HandlerDispatcher controlsEvents) {
        super(controlsEvents);
    }

    /** Takes the message templates of the config's ads and listens for the ads' meta events. */
    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        if (config.advertising instanceof AdConfigBase) {
            AdConfigBase ads = (AdConfigBase) config.advertising;
            adMessageTemplate = ads.url;
            skipMessageTemplate = ads.label;
            skipTextTemplate = ads.key;
        } else {
            adMessageTemplate = null;
            skipMessageTemplate = null;
            skipTextTemplate = null;
        }
        contentEvents.addListener(AdEvent2.AD_META, this);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();
        contentEvents.removeListener(AdEvent2.AD_META, this);
    }

    @Override
    public void release() {
        super.release();
        webPlayer = null;
        contentEvents = null;
        castEvents = null;
        captionsEvents = null;
    }
}
