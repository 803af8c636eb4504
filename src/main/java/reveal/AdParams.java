package reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import app.background.ConsentSyncHandler;

/**
 * PregnancyTrackerView's reveal helper: each circle child draws clipped to its circle, the circle
 * whose diameter is the child's width (the same circle that its clicks are tested against).
 */
public final class AdParams {
    public final Context context;
    public final ConsentSyncHandler viewFactory;
    private final Path clipPath = new Path();

    public AdParams(Context context, ConsentSyncHandler viewFactory) {
        this.context = context;
        this.viewFactory = viewFactory;
    }

    /**
     * Saves the canvas and clips it to the child's circle; afterDraw restores it.
     */
    public void beforeDraw(Canvas canvas, View child) {
        canvas.save();
        float radius = child.getWidth() / 2f;
        clipPath.reset();
        clipPath.addCircle(child.getLeft() + radius, child.getTop() + radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
    }

    public void afterDraw(Canvas canvas, View child) {
        canvas.restore();
    }
}
