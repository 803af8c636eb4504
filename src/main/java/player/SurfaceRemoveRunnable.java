/*
 * Posted work on the owner's AspectRatioFrameLayout: type 0 sets resize mode 3, and any other type
 * removes that layout from the player view.
 */
package player;

import androidx.media3.ui.AspectRatioFrameLayout;

public final class SurfaceRemoveRunnable implements Runnable {

  public final int type;

  public final VideoSurfaceManager owner;

  public SurfaceRemoveRunnable(VideoSurfaceManager obj, int i) {
    this.type = i;
    this.owner = obj;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.type) {
      case 0:
        this.owner.aspectRatioLayout.setResizeMode(3);
        return;
      default:
        VideoSurfaceManager manager = this.owner;
        AspectRatioFrameLayout aspectRatioFrameLayout = manager.aspectRatioLayout;
        // The null check lets the removal run safely even when no layout was ever attached.
        if (aspectRatioFrameLayout != null) {
          manager.playerView.removeView(aspectRatioFrameLayout);
          return;
        }
        return;
    }
  }
}
