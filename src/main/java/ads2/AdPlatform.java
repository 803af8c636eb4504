/*
 * Two platform constants, each carrying one mutable enabled flag shared process-wide.
 */
package ads2;

public enum AdPlatform {
	IMA, CHROMECAST;

	public boolean enabled;
}
