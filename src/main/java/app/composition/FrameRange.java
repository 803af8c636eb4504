package app.composition;

/**
 * The frames an animation spans, from startFrame to endFrame (a keyframe's progress is read against
 * them).
 */
public class FrameRange {
    public float startFrame;
    public float endFrame;
}
