/*
 * Posted work that applies a stored aspect ratio to the owner's AspectRatioFrameLayout when run.
 * It then sets resize mode 0 (fit) for type 0, or mode 4 (zoom) for any other type.
 */
package player;

public final class AspectRatioRunnable implements Runnable {

  public final int type;

  public final VideoSurfaceManager owner;
  public final float aspectRatio;

  public AspectRatioRunnable(VideoSurfaceManager obj, float f, int i) {
    this.type = i;
    this.owner = obj;
    this.aspectRatio = f;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.type) {
      case 0: {
        VideoSurfaceManager manager = this.owner;
        // Reads aspectRatioLayout when run, not when created, so it acts on whichever layout
        // attachSurface most recently installed.
        manager.aspectRatioLayout.setAspectRatio(aspectRatio);
        manager.aspectRatioLayout.setResizeMode(0);
        return;
      }
      default: {
        VideoSurfaceManager manager = this.owner;
        manager.aspectRatioLayout.setAspectRatio(aspectRatio);
        manager.aspectRatioLayout.setResizeMode(4);
        return;
      }
    }
  }
}
