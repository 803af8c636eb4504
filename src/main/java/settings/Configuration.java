package settings;

/**
 * One part of a Snowplow tracker's setup (network, buffering, subject). TrackerHolder takes a list
 * of them and builds its tracker from what they hold.
 */
public interface Configuration {
}
