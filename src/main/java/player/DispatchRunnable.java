/*
 * Packages one boolean-carrying call as a Runnable so it can be posted for later. type picks the
 * target's class and which call receives flag. Type 0 attaches a video surface, where flag selects
 * a texture view, and type 1 enables or disables controls. Types 2 to 5 pass flag to library
 * helpers, type 6 updates a bridge's player, and every other type switches fullscreen through a
 * LazyHolder.
 */
package player;

import app.player.viewmodel.ControlsEventHandler;

import holders.LazyHolder;

import android.view.View;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import com.google.android.material.internal.ViewUtils;
import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.vungle.ads.internal.ui.VungleWebClient;

import app.player4.JsBridge;

import fullscreen.FullscreenHandler;
import fullscreen.FullscreenListener;
import fullscreen.SystemUiController;

public final class DispatchRunnable implements Runnable {

  public final int type;

  /**
   * Cast according to type when run, so a target of the wrong class fails with ClassCastException
   * only at that point.
   */
  public final Object target;

  public final boolean flag;

  public DispatchRunnable(int type, Object target, boolean flag) {
    this.type = type;
    this.target = target;
    this.flag = flag;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.type) {
      case 0:
        // hideCover is passed as false, so the new black cover stays visible.
        VideoSurfaceManager.attachSurface((VideoSurfaceManager) this.target, this.flag, false);
        return;
      case 1:
        ControlsEventHandler controlsEventHandler = (ControlsEventHandler) this.target;
        // A null handler is tolerated, and the flag is then dropped.
        if (controlsEventHandler != null) {
          controlsEventHandler.setUiEnabled(this.flag);
          return;
        }
        return;
      case 2:
        AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) this.target, this.flag);
        return;
      case 3:
        com.google.android.exoplayer2.audio.AudioRendererEventListener.EventDispatcher.g((com.google.android.exoplayer2.audio.AudioRendererEventListener.EventDispatcher) this.target, this.flag);
        return;
      case 4:
        ViewUtils.a((View) this.target, this.flag);
        return;
      case 5:
        VungleWebClient.e(this.flag, (VungleWebClient) this.target);
        return;
      case 6:
        ((JsBridge) this.target).player.update(this.flag);
        return;
      default:
        // The default branch catches every type other than 0 to 6, including negative ones.
        LazyHolder lazyHolder = (LazyHolder) this.target;
        if (this.flag) {
          // Entering fullscreen notifies the listener first, then marks the controller immersive
          // and sets the view's visibility flags and listener, and finally tells the handler.
          f_2 holder = (f_2) lazyHolder.value;
          ((FullscreenListener) holder.c).onFullscreenChanged(true);
          SystemUiController controller = (SystemUiController) holder.d;
          controller.immersive = true;
          View view = controller.view;
          view.setSystemUiVisibility(5638);
          view.setOnSystemUiVisibilityChangeListener(controller.visibilityListener);
          ((FullscreenHandler) holder.b).setFullscreen(true);
          return;
        }
        // Leaving fullscreen follows the same order: it clears the visibility flags to 0 and
        // removes the listener before telling the handler.
        f_2 holder2 = (f_2) lazyHolder.value;
        ((FullscreenListener) holder2.c).onFullscreenChanged(false);
        SystemUiController controller2 = (SystemUiController) holder2.d;
        controller2.immersive = false;
        View view2 = controller2.view;
        view2.setSystemUiVisibility(0);
        view2.setOnSystemUiVisibilityChangeListener(null);
        ((FullscreenHandler) holder2.b).setFullscreen(false);
        return;
    }
  }

  /**
   * Fixes type 5, so run calls VungleWebClient.e with the flag first; the parameters here are in
   * the reverse of that call's order.
   */
  public DispatchRunnable(boolean bool, VungleWebClient vungleWebClient) {
    this.type = 5;
    this.flag = bool;
    this.target = vungleWebClient;
  }
}
