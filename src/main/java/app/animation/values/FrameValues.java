package app.animation.values;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * The frames of an animation.
 */
public interface FrameValues {

    @Nullable
    List<?> getItems();

    /**
     * Whether there is nothing to animate: no frame, or a single static one.
     */
    boolean isEmpty();
}
