/*
 * Wires a video player fragment to its player once the player reports it is ready. onMapReady
 * stores the player on the fragment. When both the player view and the fragment view exist, it
 * builds the error panel controller, the playlist item callback, touch and gesture handling, the
 * ad listener and the screen-on controller, and registers each listener with the player hub. A
 * playlist queued on the fragment before the player was ready is loaded last, after every listener
 * is in place.
 */
package app.player2;

import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.ContentEntry;
import app.breastfeeding.FeedingGestureListener;
import app.dispatch7.JsBridge;
import app.dispatch7.PromiseBridge;
import app.error.FriendlyView;
import app.error.RequestCallback;
import app.error.RequestContext;
import app.feed.ui.GestureInterceptor;
import app.player.PlayerEventHub;
import app.support.LazyConsentCueHolder;

import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.survey.ViewClickDispatcher;

import java.util.List;

import app.license.JsArgument;

public final class ViewSetupCallback implements RequestCallback {
    public final VideoPlayerFragment fragment;

    public ViewSetupCallback(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(RequestContext callback) {
        VideoPlayerFragment fragment = this.fragment;
        // The player is stored even when a view is missing, and in that case nothing else is
        // wired.
        fragment.player = callback;
        final View playerView = fragment.playerView;
        final View view = fragment.getView();
        if (playerView != null && view != null) {
            final ErrorViewController errorListener = new ErrorViewController(fragment);
            fragment.errorListener = errorListener;
            final ViewGroup group = view.findViewById(R.id.container_consent);
            // text1 and text2 hold the error title and detail, button1 is the action button, and
            // cache is the default button label that showError falls back to.
            final LazyConsentCueHolder holder = new LazyConsentCueHolder();
            holder.source = group;
            holder.config = (TextView) group.findViewById(android.R.id.text1);
            holder.listener = (TextView) group.findViewById(android.R.id.text2);
            holder.items = (Button) group.findViewById(android.R.id.button1);
            holder.cache = group.getContext().getString(R.string.video_continue_action);
            final View overlay = playerView.findViewById(R.id.ad_overlay_layer);
            errorListener.player = callback;
            errorListener.container = overlay;
            errorListener.viewHolder = holder;
            final PlayerEventHub hub = (PlayerEventHub) callback;
            hub.hasListeners(errorListener, 55, 49, 25);
            ((Button) holder.items).setOnClickListener(new ViewClickDispatcher(errorListener, 2));
            hub.friendlyViewRegistry.views.add(new FriendlyView(group));

            final FeedingDispatcher itemCallback = new FeedingDispatcher(fragment, 23);
            final JsBridge bridge = hub.bridge;
            // The callback is set before the script registers it, so it is in place when the
            // player side starts calling it.
            bridge.playlistItemCallback = itemCallback;
            final PromiseBridge promiseBridge = bridge.promiseBridge;
            final JsArgument[] arguments = new JsArgument[0];
            promiseBridge.executor.evaluate("registerSDKPlaylistItemCallback()", true, arguments);

            final View backButton = playerView.findViewById(R.id.back_button);
            final View exit = playerView.findViewById(R.id.exit_view);
            final View videoSource = playerView.findViewById(R.id.video_source);
            // One touch listener instance is shared by the back button, the exit view and the
            // video source view.
            final com.amazon.aps.ads.util.adview.e_2 touchListener =
                    new com.amazon.aps.ads.util.adview.e_2(fragment, 5);
            backButton.setOnTouchListener(touchListener);
            exit.setOnTouchListener(touchListener);
            videoSource.setOnTouchListener(touchListener);

            final RecyclerView recommendations = playerView.findViewById(R.id.recommendations);
            final RecyclerView related = playerView.findViewById(R.id.related_feeding);
            fragment.gestureDetector = new GestureDetector(playerView.getContext(), new FeedingGestureListener(fragment, 4));
            // A single interceptor instance is added to both the recommendations list and the
            // related list.
            final GestureInterceptor gestureInterceptor = new GestureInterceptor(fragment, 1);
            recommendations.addOnItemTouchListener(gestureInterceptor);
            related.addOnItemTouchListener(gestureInterceptor);

            VideoAdListener innerListener = new VideoAdListener(fragment);
            fragment.innerListener = innerListener;
            innerListener.player = callback;
            hub.hasListeners(innerListener, 39, 31, 42, 25, 28, 32, 26, 27, 30, 7, 50, 8, 49, 57);

            final ScreenOnController screenOnController = new ScreenOnController();
            fragment.wakeLockListener = screenOnController;
            final Window window = fragment.requireActivity().getWindow();
            screenOnController.callback = callback;
            // The window comes from the hosting activity, so the keep-screen-on flag applies to
            // the whole screen.
            screenOnController.window = window;
            hub.hasListeners(screenOnController, 50, 51, 9, 55, 38, 37, 30, 31);

            List<ContentEntry> entries = fragment.pendingPlaylist;
            int pending = fragment.pendingPosition;

            // The pending values are read first and cleared before loading, so the queued playlist
            // is handed over only once.
            if (entries != null) {
                fragment.pendingPlaylist = null;
                fragment.pendingPosition = -1;
                fragment.loadPlaylistInPlayer(pending, entries);
            }
        }
    }
}
