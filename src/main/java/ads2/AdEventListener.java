/*
 * Switches the held player view to software rendering when an ad needs it: an index event with
 * index 1, or a title event naming a JavaScript or VPAID-JS type, triggers setLayerType with
 * LAYER_TYPE_SOFTWARE. The constructor does all registration, on the app dispatcher for
 * ad-break-end and ad-skipped and on the player dispatcher for ready.
 */
package ads2;

import android.view.View;

import app.dispatch7.WebPlayerController;
import app.dispatch8.HandlerDispatcher;
import app.events2.IndexEvent;
import app.events2.TitleEvent;
import app.player.event.AdEvent2;
import app.player.event.SetupEvent;
import player2.PlayerCommandController;
import v4.AdBreakEndEvent;
import v4.AdResumeListener;
import v4.ReadyEvent;

public final class AdEventListener implements AdBreakEndEvent, AdResumeListener, ReadyEvent
{

	public final com.longtailvideo.jwplayer.f.d.b_2 playerView;

	public AdEventListener(com.longtailvideo.jwplayer.f.d.b_2 playerView, WebPlayerController playerController, PlayerCommandController commandController, HandlerDispatcher appEventDispatcher, HandlerDispatcher playerEventDispatcher)
	{
		this.playerView = playerView;
		appEventDispatcher.addListener(AdEvent2.AD_BREAK_END, this);
		appEventDispatcher.addListener(AdEvent2.AD_SKIPPED, this);
		playerEventDispatcher.addListener(SetupEvent.READY, this);
	}

	@Override
	public void onReady()
	{
	}

	@Override
	public void onIndex(IndexEvent event)
	{
		// Only an index of exactly 1 changes the layer type; any other value leaves the view
		// untouched.
		if(event.index == 1)
		{
			playerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onTitle(TitleEvent event)
	{
		String type = event.title;
		// The constants are the receivers of equals, so a null title matches neither and is
		// ignored.
		if("application/javascript".equals(type) || "vpaid-js".equals(type))
		{
			playerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
