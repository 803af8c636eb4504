// Stand-in for the JW Player SDK's player view (com.jwplayer; the SDK is not served). It shows the served
// media3 PlayerView (picture, subtitles with the captions button, play/pause and seek bar) with the SDK's
// quality menu (Auto and the item's video levels) and playlist controls over it
// under the ids the app looks up: previous and next buttons, a playlist button that opens the playlist
// (this playlist's items, and an empty list of recommended videos, as no related feed is set), and an
// "up next" card in the last seconds of an item.
package com.jwplayer.pub.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout implements Media3Player.Listener {

    /** The "up next" card shows in an item's last seconds. */
    static final double NEXT_UP_SECONDS = 10;

    private final PlayerView mediaView;
    private final View controls;
    private final Button qualityButton;
    private final Button previousButton;
    private final Button nextButton;
    private final TextView nextUpView;
    private final View playlistPanel;
    private final PlaylistAdapter playlistAdapter = new PlaylistAdapter();
    private Media3Player player;

    public JWPlayerView(Context context) {
        this(context, null);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mediaView = new PlayerView(context);
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout overlay = new FrameLayout(context);
        controls = overlay;
        Button playlistButton = button(context, R.id.controlbar_playlist_btn, "Playlist");
        overlay.addView(playlistButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        // All controls are shown (the app's UiConfig): the captions button, which lists the item's caption
        // tracks, and the settings' quality levels.
        mediaView.setShowSubtitleButton(true);
        qualityButton = button(context, NO_ID, "Quality: Auto");
        LayoutParams qualityPlace = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        qualityPlace.bottomMargin = (int) (96 * getResources().getDisplayMetrics().density); // above the seek bar
        overlay.addView(qualityButton, qualityPlace);
        previousButton = button(context, R.id.center_previous_playlist_item_btn, "Previous");
        overlay.addView(previousButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
        nextButton = button(context, R.id.center_next_playlist_item_btn, "Next");
        overlay.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.END));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nextUpView = new TextView(context);
        nextUpView.setId(R.id.container_nextup_view);
        nextUpView.setTextColor(Color.WHITE);
        nextUpView.setBackgroundColor(0xCC333333);
        nextUpView.setPadding(24, 16, 24, 16);
        nextUpView.setVisibility(GONE);
        addView(nextUpView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEE111111);
        panel.setVisibility(GONE);
        panel.addView(label(context, "Playlist"));
        RecyclerView playlistView = list(context, R.id.playlist_recycler_view);
        playlistView.setAdapter(playlistAdapter);
        panel.addView(playlistView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        panel.addView(label(context, "Recommended"));
        RecyclerView recommendedView = list(context, R.id.playlist_recommended_recycler_view);
        recommendedView.setAdapter(new PlaylistAdapter());
        panel.addView(recommendedView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        playlistPanel = panel;
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playlistButton.setOnClickListener(v -> playlistPanel.setVisibility(
                playlistPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        qualityButton.setOnClickListener(v -> chooseQuality());
        previousButton.setOnClickListener(v -> step(-1));
        nextButton.setOnClickListener(v -> step(1));
        nextUpView.setOnClickListener(v -> step(1));
    }

    /**
     * Makes the player for this view, tied to the owner's lifecycle (paused on stop, released on
     * destroy), and hands it to the listener once the view holds it.
     */
    public void getPlayerAsync(Context context, LifecycleOwner owner, JWPlayer.PlayerInitializationListener listener) {
        final Media3Player p = new Media3Player(context, owner);
        player = p;
        p.addViewListener(this);
        mediaView.setPlayer(p.exoPlayer);
        mediaView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            boolean visible = visibility == VISIBLE;
            controls.setVisibility(visible ? VISIBLE : GONE);
            p.fire(EventType.CONTROLBAR_VISIBILITY, new ControlBarVisibilityEvent(p, visible));
        });
        new Handler(Looper.getMainLooper()).post(() -> listener.onPlayerInitialized(p));
    }

    /** Tests only: the player's ad breaks are answered with no ad (no fill), for the no-ad path. */
    public static void setNoFill(boolean noFill) {
        Media3Player.noFill = noFill;
    }

    private void step(int delta) {
        Media3Player p = player;
        if (p != null) {
            playlistPanel.setVisibility(GONE);
            p.playlistItem(p.getPlaylistIndex() + delta);
        }
    }

    /** The quality menu: the current item's levels, the chosen one checked; a level picked plays from then on. */
    private void chooseQuality() {
        final Media3Player p = player;
        if (p == null) {
            return;
        }
        final List<String> levels = p.getQualityLevels();
        PopupMenu menu = new PopupMenu(getContext(), qualityButton);
        for (int i = 0; i < levels.size(); i++) {
            menu.getMenu().add(0, i, i, levels.get(i)).setCheckable(true).setChecked(i == p.getCurrentQuality());
        }
        menu.setOnMenuItemClickListener(item -> {
            p.setCurrentQuality(item.getItemId());
            qualityButton.setText("Quality: " + levels.get(item.getItemId()));
            return true;
        });
        menu.show();
    }

    @Override
    public void onPlaylistChanged(List<PlaylistItem> playlist, int index) {
        previousButton.setVisibility(index > 0 ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(index + 1 < playlist.size() ? VISIBLE : INVISIBLE);
        nextUpView.setVisibility(GONE);
        if (index + 1 < playlist.size()) {
            nextUpView.setText("Up next: " + playlist.get(index + 1).getTitle());
        }
        playlistAdapter.setItems(playlist, index);
    }

    @Override
    public void onPositionChanged(double position, double duration) {
        Media3Player p = player;
        boolean hasNext = p != null && p.getPlaylistIndex() + 1 < p.getPlaylist().size();
        boolean nearEnd = duration > 0 && duration - position <= NEXT_UP_SECONDS;
        nextUpView.setVisibility(hasNext && nearEnd ? VISIBLE : GONE);
    }

    private static Button button(Context context, int id, String text) {
        Button b = new Button(context);
        b.setId(id);
        b.setText(text);
        return b;
    }

    private static TextView label(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setPadding(24, 16, 24, 8);
        return t;
    }

    private static RecyclerView list(Context context, int id) {
        RecyclerView r = new RecyclerView(context);
        r.setId(id);
        r.setLayoutManager(new LinearLayoutManager(context));
        return r;
    }

    /** The rows of a playlist: each shows an item's title and plays it when clicked. */
    private final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<PlaylistItem> items = new ArrayList<>();
        private int current = -1;

        void setItems(List<PlaylistItem> playlist, int index) {
            items.clear();
            items.addAll(playlist);
            current = index;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(24, 20, 24, 20);
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            row.setText(items.get(position).getTitle());
            row.setTextColor(position == current ? 0xFF4FC3F7 : Color.WHITE);
            row.setOnClickListener(v -> {
                playlistPanel.setVisibility(GONE);
                if (player != null) {
                    player.playlistItem(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
