/*
 * Drives the related-content feed. For each queue step it records the watched item, then either
 * picks the next queued item or, at the end of the queue, shows the related feed. onPlaylist sets
 * the queue and resets state. onProgress builds the feed URL and calls loadFeed, which sends a
 * Volley request answered by FeedResponseListener. That listener calls setItems, which shows the
 * list at once when a refresh is pending or stores it for later. Items whose guid or media URL is
 * in excludedIds are filtered out, and the log methods send analytics payloads through the
 * tracker's dispatcher.
 */
package related;

import android.content.Context;

import com.android.volley.RequestQueue;
import F2.BaseAppWidgetCommand;

import app.playlist.PlaylistItem;

import L1.AccountChangeReceiver;

import P1.MultiModeTask;

import Q4.CountdownPresenter;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;

import com.android.volley.toolbox.g_2;
import com.android.volley.toolbox.i_2;
import com.jwplayer.api.b.a.t_2;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.FragmentCallbacks;

import app.player.event.PlaybackEvent;

import player2.EventDispatcher;

import app.player3.FullscreenController;

import app.events.ErrorEventBridge;

import app.util2.AppUtils;

import payload.ParsedJsonResult;

import app.events2.ProgressEvent;
import app.events2.SelectionEvent;
import app.events2.TimeoutErrorEvent;

import v4.ErrorEvent;
import v4.PlaylistEvent;
import v4.PlaylistItemEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads related playlist content from feed settings and notifies listeners.
 */
public final class RelatedPlaylist implements ErrorEvent, PlaylistItemEvent, PlaylistEvent {
    public final Context context;
    public final EventRouter errorEvents;
    public final HandlerDispatcher playlistEvents;
    public final FragmentCallbacks tracker;
    /**
     * Holds RelatedListener objects, each cast on use. Entries that are CountdownPresenter also
     * get quiet list updates in setItems.
     */
    public final ArrayList listeners;
    public final MultiModeTask loader;
    public List playlist = new ArrayList<>();
    public ParsedJsonResult autoplayConfig;
    public JSONObject feedData;
    /**
     * The main queue from the last playlist event, indexed by ProgressEvent.progress.
     */
    public ArrayList queue;
    public String feedUrl;
    public String fallbackUrl;
    /**
     * Holds "playlist" while queued items are advancing and "discovery" once the related feed is
     * shown; it is sent in every analytics payload.
     */
    public String mode;
    public String reason;
    /**
     * Set for each feed display by logFeedShown and cleared when logVisibility reports a close.
     */
    public String feedShownId = "";
    public PlaylistItem currentItem;
    /**
     * Guids, or media URLs for items without a guid, of items already reached in onProgress.
     */
    public final HashSet excludedIds = new HashSet<>();
    /**
     * Set when the end of the queue is reached before the feed has items, so that the next
     * setItems shows the list right away.
     */
    public boolean pendingRefresh = false;
    /**
     * Set by loadFeed and cleared by onPlaylist; while it is true, onProgress sends no new
     * request.
     */
    public boolean loading = false;

    public RelatedPlaylist(Context context, EventRouter currentEvents, HandlerDispatcher events,
                ErrorEventBridge loadError, FragmentCallbacks trigger) {
        this.context = context;
        this.errorEvents = currentEvents;
        this.playlistEvents = events;
        this.tracker = trigger;
        this.listeners = new ArrayList<>();
        this.mode = "playlist";

        // FeedResponseListener reads first back as this playlist and second as the error bridge.
        MultiModeTask loadState = new MultiModeTask(28, false);
        loadState.first = this;
        loadState.second = loadError;
        this.loader = loadState;
    }

    public void setItems(ArrayList list) {
        if (pendingRefresh) {
            showPlaylist(list);
        } else {
            if (playlist != null) playlist.clear();
            playlist.addAll(list);
            // The stored list is replaced by the filtered one. CountdownPresenter listeners
            // receive it without a playlist event being dispatched.
            playlist = filterExcluded(list);
            for (Object item : listeners) {
                RelatedListener listener = (RelatedListener) item;
                if (listener instanceof CountdownPresenter) {
                    CountdownPresenter controller = (CountdownPresenter) listener;
                    controller.feedModel.update(playlist);
                }
            }
        }
    }

    public List filterExcluded(List all) {
        // With nothing excluded, the input list itself is returned, not a copy.
        if (all == null || excludedIds.isEmpty()) {
            return all;
        }
        List filtered = new ArrayList<>();
        for (Object item : all) {
            PlaylistItem playlistItem = (PlaylistItem) item;
            // An item is matched by its guid when it has one and otherwise by its media URL, the
            // same key onProgress adds.
            if ((playlistItem.guid != null && !excludedIds.contains(playlistItem.guid))
                    || (playlistItem.guid == null && !excludedIds.contains(playlistItem.mediaUrl))) {
                filtered.add(playlistItem);
            }
        }
        // If every item was excluded, the exclusions are dropped and the full list is returned.
        // For example, three items that were all watched give back all three, and excludedIds ends
        // up empty.
        if (filtered.isEmpty()) {
            excludedIds.clear();
            return all;
        }
        return filtered;
    }

    @Override
    public void onPlaylist(SelectionEvent event) {
        // A new playlist resets the exclusions, the stored feed and both flags, so the next
        // onProgress can load a feed again.
        queue = event.selection;
        excludedIds.clear();
        playlist.clear();
        loading = false;
        pendingRefresh = false;
    }

    public void logFeedClick(String ui, int page, List items, PlaylistItem item, boolean watchedOnScreen) {
        JSONObject object = new JSONObject();
        t_2 serializer = AppUtils.createJwParser();
        try {
            object.put("mode", mode);
            object.put("feedData", feedData);
            object.put("feedShownId", feedShownId);
            object.put("itemsShown", serializer.d(items));
            object.put("page", page);
            object.put("reason", reason);
            object.put("ui", ui);
            object.put("viewable", watchedOnScreen);
            object.put("target", serializer.c(item));
            // The 1-based position of the clicked item among those shown; an item not in the list
            // gives 0.
            object.put("index", items.indexOf(item) + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String payload = FragmentCallbacks.formatEvent(feedUrl, object);
        ((EventDispatcher) tracker.dispatcher).dispatch("feedClick", payload);
    }

    public void logFeedShown(String reason, String ui, int page, List items, boolean watchedOnScreen, int autoTimer) {
        this.reason = reason;
        // A fresh 12-character hex id, taken from a random UUID with its dashes removed, links
        // this display to later clicks.
        feedShownId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 12);
        JSONObject object = new JSONObject();
        t_2 serializer = AppUtils.createJwParser();
        try {
            object.put("mode", mode);
            object.put("feedData", feedData);
            object.put("feedShownId", feedShownId);
            object.put("itemsShown", serializer.d(items));
            object.put("page", page);
            object.put("reason", this.reason);
            object.put("autoTimer", autoTimer);
            object.put("ui", ui);
            object.put("viewable", watchedOnScreen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String payload = FragmentCallbacks.formatEvent(feedUrl, object);
        ((EventDispatcher) tracker.dispatcher).dispatch("feedShown", payload);
    }

    public void logVisibility(String method, boolean isOpen) {
        // True only when autoplayConfig and its autoplay field are both set and equal "autoplay";
        // otherwise "none" is compared and the result is false.
        boolean isAutoplay = (autoplayConfig != null
                ? autoplayConfig.autoplay != null
                ? autoplayConfig.autoplay
                : "none"
                : "none").equals("autoplay");
        if (!isOpen) {
            feedShownId = "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("visible", isOpen);
            object.put("method", method);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Feed details are added only on open; a close payload holds just visible and method.
        if (isOpen) {
            t_2 serializer = AppUtils.createJwParser();
            try {
                object.put("feed", feedUrl);
                object.put("items", serializer.d(playlist));
                object.put("autoplay", isAutoplay);
                object.put("feedData", feedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String payload = FragmentCallbacks.formatEvent(feedUrl, object);
        ((EventDispatcher) tracker.dispatcher).dispatch(isOpen ? "open" : "close", payload);
    }

    public void showPlaylist(List list) {
        // Called both for the feed result when a refresh is pending and for the stored list at the
        // end of the queue.
        playlist = filterExcluded(list);
        if (playlist != null && playlist.size() > 0) {
            currentItem = (PlaylistItem) playlist.get(0);
            mode = "discovery";
            FragmentCallbacks item = new FragmentCallbacks(currentItem, 22);
            List items = playlist;
            AccountChangeReceiver md = new AccountChangeReceiver();
            md.playlist = items;
            JSONObject object = new JSONObject();
            t_2 serializer = AppUtils.createJwParser();
            try {
                object.put("playlist", serializer.d(items));
                object.put("feedData", feedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((EventDispatcher) tracker.dispatcher).dispatch("playlist", FragmentCallbacks.formatEvent(null, object));
            // Each listener receives the list and then the first item before the next listener is
            // called.
            for (int i = 0; i < listeners.size(); i++) {
                RelatedListener next = (RelatedListener) listeners.get(i);
                next.onPlaylistReady(md);
                next.onNextItem(item);
            }
        } else {
            ((ErrorEventBridge) loader.second).reportError(302602, "Error code: 302602 Related playlist returned is empty");
        }
    }

    @Override
    public void onError(app.events2.ErrorEvent event) {
        // Stops listening to all three event sources after an error, so later steps trigger no
        // loads.
        errorEvents.removeHandler(PlaybackEvent.ERROR, this);
        playlistEvents.removeListener(app.player.event.PlaylistEvent.PLAYLIST_ITEM, this);
        playlistEvents.removeListener(app.player.event.PlaylistEvent.PLAYLIST, this);
    }

    @Override
    public void onProgress(ProgressEvent event) {
        PlaylistItem ifo = event.stepInfo;
        // The reached item is excluded from later feed lists, keyed by guid or media URL.
        excludedIds.add(ifo.guid != null ? ifo.guid : ifo.mediaUrl);
        String url = event.stepInfo.fileUrl;
        // If the item has no file URL and no autoplay config exists, nothing further happens, not
        // even the next-item step.
        if (url != null || autoplayConfig != null) {
            if (url == null) url = autoplayConfig.url;
            // The feed URL may carry a placeholder for the current media id
            if (url != null && url.contains("MEDIAID") && ifo.guid != null)
                url = url.replace("MEDIAID", ifo.guid);
            // On the last queue item, the current list is shown if loading is set and it holds
            // items. Otherwise it is marked to be shown when the feed arrives.
            if (event.progress == queue.size() - 1) {
                // With a three-item queue, progress 2 is the last step, while progress 0 or 1
                // moves to queue item 1 or 2.
                if (loading && playlist != null && !playlist.isEmpty()) {
                    showPlaylist(playlist);
                } else {
                    pendingRefresh = true;
                }
            } else {
                try {
                    // Any exception here, such as an index outside the queue, is swallowed and no
                    // listener is notified.
                    currentItem = (PlaylistItem) queue.get(event.progress + 1);
                    mode = "playlist";
                    FragmentCallbacks item = new FragmentCallbacks(currentItem, 22);
                    for (int i = 0; i < listeners.size(); i++) {
                        RelatedListener sub = (RelatedListener) listeners.get(i);
                        sub.onNextItem(item);
                    }
                } catch (Exception ignored) {
                }
            }
            // One request at a time: a load in flight blocks further loads until onPlaylist clears
            // the flag.
            if (!loading) {
                if (url != null && !url.isEmpty()) {
                    if (url.startsWith("//")) url = "https:" + url;
                    loadFeed(url);
                } else if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
                    String url2 = fallbackUrl;
                    if (url2.startsWith("//")) url2 = "https:" + url2;
                    loadFeed(url2);
                } else {
                    ErrorEventBridge errorHolder = (ErrorEventBridge) loader.second;
                    // With no feed URL of either kind, a warning rather than an error is raised
                    // through the bridge.
                    TimeoutErrorEvent failure = new TimeoutErrorEvent(null, "Related file URI unavailable", null, -1);
                    errorHolder.handleEvent(PlaybackEvent.WARNING, failure);
                }
            }
        }
    }

    public void loadFeed(String url) {
        feedUrl = url;
        loading = true;
        // The request queue is created once, on first use, and kept in a static field shared by
        // all instances.
        if (FullscreenController.handler == null) {
            FullscreenController.handler = FeedCallbacks.createRequestQueue(context);
        }
        RequestQueue queue = FullscreenController.handler;
        // The extension is everything from the last dot on. A URL ending in feed.xml?p=2 gives
        // .xml?p=2 and an XML request, while a URL whose only dot is in the host gives a JSON
        // request.
        String ext = url.contains(".") ? url.substring(url.lastIndexOf(".")) : null;
        if (url.contains(".") && ext.contains(".xml")) {
            // Success goes to a MODE_XML listener and failure to a separate MODE_ERROR listener;
            // both share the same holder.
            BaseAppWidgetCommand request = new i_2(url, new FeedResponseListener(loader, FeedResponseListener.MODE_XML), new FeedResponseListener(loader, FeedResponseListener.MODE_ERROR));
            request.setShouldRetryConnectionErrors(true);
            queue.add(request);
        } else {
            BaseAppWidgetCommand request = new g_2(
                    url, null,
                    new FeedResponseListener(loader, FeedResponseListener.MODE_JSON),
                    new FeedResponseListener(loader, FeedResponseListener.MODE_ERROR)
            );
            request.setShouldRetryConnectionErrors(true);
            queue.add(request);
        }
    }

}
