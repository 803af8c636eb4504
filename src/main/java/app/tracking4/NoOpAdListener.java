/*
 * Implements AdListener2 with destroy and onAdLoaded both doing nothing.
 */
package app.tracking4;

public final class NoOpAdListener implements AdListener2 {
	@Override
	public final void destroy() {}

	@Override
	public final void onAdLoaded() {}
}
