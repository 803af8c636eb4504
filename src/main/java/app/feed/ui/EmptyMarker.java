/*
 * An empty final class with no fields or methods, usable only as a marker value.
 */
package app.feed.ui;

public final class EmptyMarker {
}
