/*
 * Keeps an Android media session and a playback notification in step with a player. A constructor
 * given non-null transport controls takes the player from them, creates the session, subscribes to
 * player events and pushes the current item and state. Player events then flow into setMediaItem
 * or updateMetadata for item text and artwork, and into updatePlaybackState. updatePlaybackState
 * maps the player state, publishes it to controller callbacks and the framework session, then
 * posts or cancels notification 2005 with buttons chosen from SessionCallback.getAvailableActions.
 * Every handler that touches mediaSession needs the session, which exists only after such a
 * constructor call.
 */
package media;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.l_2;
import android.support.v4.media.session.o_2;
import android.support.v4.media.session.p_2;
import android.support.v4.media.session.q_2;
import android.support.v4.media.session.r_2;
import android.text.TextUtils;
import android.util.Log;

import androidx.webkit.internal.i_2;

import app.collections.KeyTypeMap;
import app.error.RequestContext;
import app.events2.CodeEvent;
import app.events2.ErrorEvent;
import app.events2.LevelEvent;
import app.events2.ProgressEvent;
import app.events2.SkipEvent;
import app.events2.TextEvent;
import app.events2.TitleEvent;
import app.player.PlayerEventHub;
import app.player.session.ControllerHolder;
import app.player.session.PlaybackStateHolder;
import app.player.session.SessionTokenHolder;

import ads2.BitmapLoadTask;

import notification.NotificationBuilder;

import com.jwplayer.api.background.BGAFactory;

import app.playlist.PlaylistItem;

import host.AppCompatActivityHost;

import java.util.ArrayList;

import enums.IntValueHelper;

import v4.AdClickListener;
import v4.AdCompleteEvent;
import v4.AdErrorEvent2;
import v4.AdResumeListener;
import v4.BufferEvent;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;

/**
 * Listener methods for ads and titles are empty; only pause, buffer, skip, progress, complete and
 * error change the session.
 */
public final class MediaNotificationController implements AdCompleteEvent,
        AdErrorEvent2,
        AdClickListener,
        AdResumeListener,
        BufferEvent,
        v4.ErrorEvent,
        PauseEvent,
        PlayEvent,
        PlaylistCompleteEvent,
        PlaylistItemEvent {

    /**
     * Used as the Context for the session, the notification builder, button labels and pending
     * intents.
     */
    public final AppCompatActivityHost service;
    public final ChannelHelper channel;
    /**
     * Taken from the transport controls and cast to PlayerEventHub wherever it is read, so it must
     * be that type.
     */
    public RequestContext player;
    public SessionTokenHolder mediaSession;
    public SessionCallback transportControls;
    public final BGAFactory factory;
    /**
     * Artwork download for the current item; each new item cancels and replaces it so only one
     * download is outstanding.
     */
    public BitmapLoadTask imageTask;

    public MediaNotificationController(AppCompatActivityHost service,
                                       ChannelHelper channel,
                                       SessionCallback transportControls) {

        this.factory = new BGAFactory();
        this.service = service;
        this.channel = channel;

        if (mediaSession != null) {
            final SessionTokenHolder s = mediaSession;
            s.token.z(false);
            this.transportControls = null;
            s.token.A(null, null);
            s.token.y();
            mediaSession = null;
        }

        if (player != null) {
            // player event types this controller listens to
            ((PlayerEventHub) player).removeListeners(this, 50, 51, 52, 55, 49, 8, 38, 41, 30, 31);
            channel.notificationManager.cancel(2005);
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }
            player = null;
        }

        // The parameter, not the field, decides setup: with null controls no session, player or
        // event subscription is created.
        if (transportControls != null) {
            player = transportControls.player;
            // The session is tagged with this class's simple name.
            mediaSession = factory.getMediaSession(service, MediaNotificationController.class.getSimpleName());
            this.transportControls = transportControls;
            final SessionTokenHolder s = mediaSession;
            s.token.A(transportControls, null);
            ((PlayerEventHub) player).hasListeners(this, 50, 51, 52, 55, 49, 8, 38, 41, 30, 31);
            // setMediaItem first pushes the current item's metadata and starts its artwork
            // download, then updatePlaybackState publishes the model's state and builds or cancels
            // the notification.
            final PlayerEventHub p = (PlayerEventHub) this.player;
            setMediaItem(p.model.currentItem);
            updatePlaybackState(p.model.state);
        }
    }

    @Override
    public void onAdError(TextEvent event) {
    }

    /**
     * Refreshes only the text metadata for the current item, without restarting the artwork
     * download, then publishes state 3.
     */
    @Override
    public void onSkip(SkipEvent event) {
        updateMetadata(((PlayerEventHub) player).model.currentItem);
        updatePlaybackState(3);
    }

    @Override
    public void onPause() {
        updatePlaybackState(2);
    }

    /**
     * Goes through setMediaItem, so every progress event rewrites metadata and cancels and
     * restarts the artwork download for the event's item.
     */
    @Override
    public void onProgress(ProgressEvent event) {
        setMediaItem(event.stepInfo);
    }

    /**
     * The builder starts from the session's current metadata; the item's title fills both
     * DISPLAY_TITLE and TITLE, and its description fills both DISPLAY_SUBTITLE and ARTIST.
     */
    public final void updateMetadata(PlaylistItem item) {
        final MediaMetadataCompat m = ((i_2) mediaSession.token.c).I();
        final android.support.v4.media.d_2 b = factory.getMetadataBuilder(m);
        b.a("android.media.metadata.DISPLAY_TITLE", item.title);
        b.a("android.media.metadata.DISPLAY_SUBTITLE", item.description);
        b.a("android.media.metadata.MEDIA_ID", item.mediaId);
        b.a("android.media.metadata.ARTIST", item.description);
        b.a("android.media.metadata.TITLE", item.title);
        // The cast applies before the multiplication, so a fractional duration is truncated first:
        // 12.5 becomes 12000, not 12500.
        final long duration = (long) ((PlayerEventHub) player).model.duration * 1000L;
        final KeyTypeMap keyTypes = MediaMetadataCompat.d;
        // If the static key-type map registers DURATION with any type code other than 0, an
        // IllegalArgumentException is thrown instead of storing the long.
        if (keyTypes.containsKey("android.media.metadata.DURATION")
                && ((Integer) keyTypes.get("android.media.metadata.DURATION")).intValue() != 0) {
            throw new IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long");
        }
        // The duration goes straight into the builder's Bundle, and a new MediaMetadataCompat
        // built from that Bundle is handed to the session token.
        final Bundle values = b.a;
        values.putLong("android.media.metadata.DURATION", duration);
        mediaSession.token.B(new MediaMetadataCompat(values));
    }

    /**
     * Builds a PlaybackStateCompat from the given player state and the model's position, pushes it
     * to controller callbacks and the framework session, then posts or cancels the notification.
     */
    public final void updatePlaybackState(int state) {
        final o_2 session = mediaSession.token;
        final PlaybackStateHolder current;
        // When the session already holds a state, it is wrapped so the builder starts from it;
        // otherwise the builder starts empty.
        if (((i_2) session.c).J() == null) {
            current = null;
        } else {
            final PlaybackStateCompat previous = ((i_2) session.c).J();
            current = new PlaybackStateHolder();
            current.state = previous;
        }
        final ControllerHolder stateBuilder = factory.getPlaybackStateBuilder(current);
        // The allowed actions are recomputed from the player on every call, so the state always
        // advertises what the player can do right now.
        stateBuilder.compatBuilder.f = transportControls.getAvailableActions();
        final int s;
        // IntValueHelper gives an ordinal that indexes PlaybackStateMap: ordinal 2 yields case 1
        // and STATE_PLAYING, ordinal 0 yields case 5 and STATE_STOPPED, and ordinal 4 has no
        // entry, stays 0 and falls to STATE_NONE.
        switch (PlaybackStateMap.SWITCH_MAP[IntValueHelper.ordinal(state)]) {
            case 1:
                s = PlaybackStateCompat.STATE_PLAYING;
                break;
            case 2:
                s = PlaybackStateCompat.STATE_PAUSED;
                break;
            case 3:
                s = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case 4:
                s = PlaybackStateCompat.STATE_ERROR;
                break;
            case 5:
                s = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                s = PlaybackStateCompat.STATE_NONE;
        }
        // The position is truncated to whole seconds before conversion, so 7.9 seconds is
        // published as 7000 ms.
        final long position = (long) ((PlayerEventHub) player).model.position * 1000L;
        final r_2 values = stateBuilder.compatBuilder;
        values.b = s;
        values.c = position;
        // The update time is stamped with elapsedRealtime, and with a speed of 1.0 controllers can
        // extrapolate the position from it.
        values.i = SystemClock.elapsedRealtime();
        values.e = 1.0F;
        final PlaybackStateCompat compat = new PlaybackStateCompat(values.b, values.c, values.d, values.e,
                values.f, values.g, values.h, values.i, values.a, values.j, values.k);

        // publish the new state to the registered controller callbacks
        final l_2 sessionImpl = (android.support.v4.media.session.m_2) mediaSession.token.b;
        sessionImpl.f = compat;
        synchronized (sessionImpl.d) {
            // Walks every registered callback in the broadcast list while holding the session's
            // lock object; a failing callback does not stop the rest.
            for (int i = sessionImpl.e.beginBroadcast() - 1; i >= 0; i--) {
                final android.support.v4.media.session.b_2 callback =
                        (android.support.v4.media.session.b_2) sessionImpl.e.getBroadcastItem(i);
                try {
                    callback.a(compat);
                } catch (RemoteException e) {
                    // an unreachable callback is skipped
                }
            }
            // finishBroadcast has to follow each beginBroadcast, or the list refuses the next
            // broadcast.
            sessionImpl.e.finishBroadcast();
        }

        // build the framework playback state once and cache it on the compat object
        final MediaSession platformSession = sessionImpl.a;
        if (compat.p == null) {
            final PlaybackState.Builder platformBuilder = p_2.d();
            p_2.x(platformBuilder, compat.a, compat.b, compat.d, compat.h);
            p_2.u(platformBuilder, compat.c);
            p_2.s(platformBuilder, compat.e);
            p_2.v(platformBuilder, compat.g);
            // A custom action reuses its cached framework action when one exists; otherwise a
            // framework action is built from its fields before it is added.
            for (PlaybackStateCompat.CustomAction action : (ArrayList<PlaybackStateCompat.CustomAction>) compat.i) {
                PlaybackState.CustomAction platformAction = action.e;
                if (platformAction == null) {
                    final PlaybackState.CustomAction.Builder actionBuilder = p_2.e(action.a, action.b, action.c);
                    p_2.w(actionBuilder, action.d);
                    platformAction = p_2.b(actionBuilder);
                }
                p_2.a(platformBuilder, platformAction);
            }
            p_2.t(platformBuilder, compat.j);
            q_2.b(platformBuilder, compat.o);
            compat.p = p_2.c(platformBuilder);
        }
        // The framework MediaSession gets the same state as the compat callbacks.
        platformSession.setPlaybackState(compat.p);

        // States 6 and 1 count as inactive; the same flag also decides below whether the
        // notification is posted or cancelled.
        final boolean active = state != 6 && state != 1;
        mediaSession.token.z(active);
        if (active) {
            final ChannelHelper notifications = channel;
            final Context context = service;
            final SessionTokenHolder holder = mediaSession;
            final SessionCallback controls = transportControls;
            final MediaMetadataCompat metadata = ((i_2) holder.token.c).I();
            // The description is built from the metadata once and stored back on it, so later
            // calls reuse it until new metadata replaces that object.
            MediaDescriptionCompat description = metadata.c;
            if (description == null) {
                // derive the description from the metadata and cache it
                final CharSequence mediaIdText = metadata.a.getCharSequence("android.media.metadata.MEDIA_ID");
                final String mediaId = mediaIdText != null ? mediaIdText.toString() : null;
                final CharSequence[] texts = new CharSequence[3];
                final Bundle bundle = metadata.a;
                final CharSequence displayTitle = bundle.getCharSequence("android.media.metadata.DISPLAY_TITLE");
                // Without a display title, the first three non-empty values in the metadata's text
                // key order fill the slots; with only two such values, the third slot stays null.
                if (TextUtils.isEmpty(displayTitle)) {
                    // take the first three non-empty text fields
                    int found = 0;
                    int keyIndex = 0;
                    while (found < 3) {
                        final String[] keys = MediaMetadataCompat.e;
                        if (keyIndex >= keys.length) {
                            break;
                        }
                        final CharSequence text = bundle.getCharSequence(keys[keyIndex]);
                        keyIndex++;
                        if (!TextUtils.isEmpty(text)) {
                            texts[found] = text;
                            found++;
                        }
                    }
                } else {
                    texts[0] = displayTitle;
                    texts[1] = bundle.getCharSequence("android.media.metadata.DISPLAY_SUBTITLE");
                    texts[2] = bundle.getCharSequence("android.media.metadata.DISPLAY_DESCRIPTION");
                }
                Bitmap icon = null;
                // The first key holding a Bitmap wins; a key whose value cannot be read as a
                // Bitmap is logged and skipped.
                for (String key : MediaMetadataCompat.f) {
                    try {
                        icon = (Bitmap) bundle.getParcelable(key);
                    } catch (Exception e) {
                        Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e);
                        icon = null;
                    }
                    if (icon != null) {
                        break;
                    }
                }
                Uri iconUri = null;
                // The first non-empty URI string among the icon URI keys becomes the icon URI.
                for (String key : MediaMetadataCompat.g) {
                    final CharSequence value = metadata.a.getCharSequence(key);
                    final String uriText = value != null ? value.toString() : null;
                    if (!TextUtils.isEmpty(uriText)) {
                        iconUri = Uri.parse(uriText);
                        break;
                    }
                }
                final CharSequence mediaUriText = metadata.a.getCharSequence("android.media.metadata.MEDIA_URI");
                final String mediaUriString = mediaUriText != null ? mediaUriText.toString() : null;
                // An empty or absent media URI leaves mediaUri null rather than parsing an empty
                // string.
                final Uri mediaUri = !TextUtils.isEmpty(mediaUriString) ? Uri.parse(mediaUriString) : null;
                final Bundle extras = new Bundle();
                // Folder type and download status are copied from metadata keys to the matching
                // extra keys only when present, with 0 as the fallback read value.
                if (bundle.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
                    extras.putLong("android.media.extra.BT_FOLDER_TYPE",
                            metadata.a.getLong("android.media.metadata.BT_FOLDER_TYPE", 0L));
                }
                if (bundle.containsKey("android.media.metadata.DOWNLOAD_STATUS")) {
                    extras.putLong("android.media.extra.DOWNLOAD_STATUS",
                            metadata.a.getLong("android.media.metadata.DOWNLOAD_STATUS", 0L));
                }
                // With neither key present, the description gets null extras instead of an empty
                // Bundle.
                final Bundle descriptionExtras = !extras.isEmpty() ? extras : null;
                description = metadata.c = new MediaDescriptionCompat(mediaId, texts[0], texts[1], texts[2], icon,
                        iconUri, descriptionExtras, mediaUri);
            }

            final BGAFactory notificationFactory = notifications.factory;
            final NotificationBuilder notificationBuilder =
                    notificationFactory.getNotificationBuilder(context, "NotificationBarController");
            // The shared queue is cleared and refilled with the action bit behind each button, in
            // the same order the buttons are added.
            final long actions = controls.getAvailableActions();
            final ArrayList<Long> queue = controls.queue;
            queue.clear();
            final BGAFactory buttonFactory = controls.factory;
            // previous
            if ((actions & 0x10L) != 0L) {
                notificationBuilder.addAction(2131231146, context.getString(2132018431),
                        buttonFactory.getMediaButtonPendingIntent(context, 88));
                queue.add(Long.valueOf(16L));
            }
            // play
            if ((actions & 4L) != 0L) {
                notificationBuilder.addAction(2131231145, context.getString(2132018428),
                        buttonFactory.getMediaButtonPendingIntent(context, 126));
                queue.add(Long.valueOf(4L));
            }
            // pause
            if ((actions & 2L) != 0L) {
                notificationBuilder.addAction(2131231144, context.getString(2132018427),
                        buttonFactory.getMediaButtonPendingIntent(context, 127));
                queue.add(Long.valueOf(2L));
            }
            // next
            if ((actions & 0x20L) != 0L) {
                notificationBuilder.addAction(2131231143, context.getString(2132018422),
                        buttonFactory.getMediaButtonPendingIntent(context, 87));
                queue.add(Long.valueOf(32L));
            }
            // The three text slots and the icon of the description are shortened with limitLength
            // or set as the large icon.
            notificationBuilder.contentTitle = NotificationBuilder.limitLength(description.b);
            notificationBuilder.contentText = NotificationBuilder.limitLength(description.c);
            notificationBuilder.subText = NotificationBuilder.limitLength(description.d);
            notificationBuilder.setLargeIcon(description.e);
            notificationBuilder.setFlag(8, true);
            // The style receives both the session holder and the transport controls, including the
            // queue just filled.
            notificationBuilder.setStyle(notificationFactory.getStyle(holder, controls));
            notificationBuilder.visibility = 1;
            final Notification notification = notificationBuilder.notification;
            notification.icon = 2131231458;
            // Dismissing the notification fires a media button pending intent from the same
            // factory used for the buttons.
            notification.deleteIntent = buttonFactory.getMediaButtonPendingIntent(context, 86);
            notificationBuilder.contentIntent = notificationFactory.getContentIntent(context);
            final Notification built = notificationBuilder.build();
            // Posting with the fixed id 2005 replaces the previous notification instead of
            // stacking a new one.
            notifications.notificationManager.notify(2005, built);
            // Returning here skips the cancel below, which runs only for inactive states.
            return;
        }
        channel.notificationManager.cancel(2005);
    }

    /**
     * A null item is ignored; otherwise metadata is updated before the previous artwork download
     * is cancelled and a new one starts for item.imageUrl.
     */
    public final void setMediaItem(PlaylistItem item) {
        if (item != null) {
            updateMetadata(item);
            if (imageTask != null) {
                imageTask.cancel(true);
                imageTask = null;
            }
            final MediaCallback callback = new MediaCallback(this);
            imageTask = factory.getDownloadImageTask(callback);
            imageTask.execute(item.imageUrl);
        }
    }

    @Override
    public void onAdComplete(CodeEvent event) {
    }

    /**
     * Publishes state 4 for buffering.
     */
    @Override
    public void onBuffer() {
        updatePlaybackState(4);
    }

    /**
     * Unlike onError, this neither rebuilds the playback state nor touches the notification.
     */
    @Override
    public void onComplete() {
        mediaSession.token.z(false);
        mediaSession.token.y();
    }

    @Override
    public void onTitle(TitleEvent event) {
    }

    @Override
    public void onAdClick(LevelEvent event) {
    }

    /**
     * State 6 counts as inactive, so updatePlaybackState cancels the notification before the
     * session token's y() runs.
     */
    @Override
    public void onError(ErrorEvent event) {
        updatePlaybackState(6);
        mediaSession.token.y();
    }
}
