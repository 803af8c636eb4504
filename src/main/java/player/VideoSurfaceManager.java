/*
 * Builds and tears down the video render surface inside a JWPlayerView. attachSurface replaces the
 * AspectRatioFrameLayout with a new one holding either a TextureRenderView or a SurfaceRenderView,
 * with a black cover view on top. The new layout is inserted after the last AspectRatioFrameLayout
 * child. detachSurface releases the surface and posts a SurfaceRemoveRunnable to the handler to
 * take the layout out later. surfaceCallback is created once and shared by every surface attached.
 */
package player;

import app.dispatch.TrackController;
import app.dispatch7.PlaybackState2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.webkit.internal.i_2;

import com.jwplayer.pub.view.JWPlayerView;

import java.util.concurrent.CountDownLatch;

import surface.RenderSurface;
import surface.SurfaceRenderView;
import surface.TextureRenderView;

public final class VideoSurfaceManager {
    public final Handler handler;
    public final JWPlayerView playerView;
    public final PlaybackState2 playbackConfig;
    public final Context context;
    /**
     * When true, attachSurface keeps the cover visible even if hideCover is requested;
     * detachSurface resets it to false.
     */
    public boolean hidden;
    public int pendingIndex;
    public CountDownLatch surfaceLatch;
    public boolean surfaceReady;
    public TrackController playerController;
    public View surfaceView;
    public View coverView;
    public AspectRatioFrameLayout aspectRatioLayout;
    /**
     * One instance is handed to every surface attachSurface creates and cleared from each surface
     * on detach.
     */
    public final i_2 surfaceCallback;

    public VideoSurfaceManager(Context context, JWPlayerView playerView, Handler handler, PlaybackState2 playbackConfig) {
        this.pendingIndex = -1;
        this.hidden = false;
        this.surfaceCallback = new i_2(this, 3);

        this.context = context;
        this.playerView = playerView;
        this.handler = handler;
        this.playbackConfig = playbackConfig;
    }

    public static void attachSurface(VideoSurfaceManager vsm, boolean useTextureView, boolean hideCover) {
        // Fills the parent and is centered; the same params are reused for the surface view, the
        // cover and the layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;

        // The previous layout is removed before the new one is built, so the index search below
        // never counts it.
        vsm.playerView.removeView(vsm.aspectRatioLayout);
        vsm.aspectRatioLayout = new AspectRatioFrameLayout(vsm.context, null);
        vsm.aspectRatioLayout.setLayoutParams(params);

        if (useTextureView) {
            TextureRenderView texture = new TextureRenderView(vsm.context, null, 0, 0);
            vsm.surfaceView = texture;
            // The texture view registers itself as its own listener; the SurfaceRenderView
            // registers with its own holder in the same way.
            texture.setSurfaceTextureListener(texture);
        } else {
            SurfaceRenderView surface = new SurfaceRenderView(vsm.context);
            vsm.surfaceView = surface;
            surface.getHolder().addCallback(surface);
        }
        ((RenderSurface) vsm.surfaceView).getView().setLayoutParams(params);
        ((RenderSurface) vsm.surfaceView).setCallback(vsm.surfaceCallback);

        vsm.coverView = new View(vsm.context);
        vsm.coverView.setBackgroundColor(Color.BLACK);
        vsm.coverView.setLayoutParams(params);

        vsm.aspectRatioLayout.addView(((RenderSurface) vsm.surfaceView).getView());
        // The cover is added after the surface, so it draws above it and hides the video until it
        // is made GONE.
        vsm.aspectRatioLayout.addView(vsm.coverView);

        // insert right after the last existing AspectRatioFrameLayout child
        int index = -1;
        // index stays -1 when no such child exists, which puts the layout at position 0. With
        // children [A, ratio layout, B], index is 1 and the new layout goes in at 2.
        for (int i = 0; i < vsm.playerView.getChildCount(); i++) {
            if (vsm.playerView.getChildAt(i) instanceof AspectRatioFrameLayout) {
                index = i;
            }
        }
        if (hideCover && !vsm.hidden) {
            // The cover is set GONE only when hideCover is true and hidden is false.
            vsm.coverView.setVisibility(8);
        }
        vsm.playerView.addView(vsm.aspectRatioLayout, index + 1);
    }

    public void detachSurface() {
        this.hidden = false;
        if (this.surfaceView != null) {
            ((RenderSurface) this.surfaceView).setCallback(null);
            ((RenderSurface) this.surfaceView).release();
            // Assumes aspectRatioLayout is non-null whenever surfaceView is, which holds after
            // attachSurface.
            this.aspectRatioLayout.removeView(((RenderSurface) this.surfaceView).getView());
            this.surfaceView = null;
        }
        // The layout itself is not removed here; removing it from playerView is posted to the
        // handler, so it happens after this method returns.
        this.handler.post(new SurfaceRemoveRunnable(this, 1));
    }

}
