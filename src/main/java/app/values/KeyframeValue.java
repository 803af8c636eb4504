package app.values;

/**
 * A value that a two-value keyframe animates between.
 */
public interface KeyframeValue {
}
