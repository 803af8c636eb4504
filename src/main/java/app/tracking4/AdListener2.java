/*
 * Declares two no-argument callbacks: onAdLoaded and destroy.
 */
package app.tracking4;

public interface AdListener2 {
	void destroy();

	void onAdLoaded();
}
