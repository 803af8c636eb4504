/*
 * Holder that, on openPlaylistItem, subscribes itself to the controller's PLAYLIST_ITEM events and
 * empties its item list whenever clearItems runs.
 */
package app.playlist;

import app.dispatch8.HandlerDispatcher;

import app.events2.ProgressEvent;

import app.lifecycle.LifecycleListener;

import v4.PlaylistItemEvent;

import app.player.event.PlaylistEvent;

import java.util.ArrayList;

public final class PlaylistHolder implements LifecycleListener, PlaylistItemEvent {
	public HandlerDispatcher controller;
	public ArrayList items;
	
	// registers this holder with the controller for playlist item events
	@Override
	public final void openPlaylistItem() {
		controller.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
	}
	
	@Override
	public final void clearItems(ProgressEvent e) {
		items.clear();
	}
	
}
