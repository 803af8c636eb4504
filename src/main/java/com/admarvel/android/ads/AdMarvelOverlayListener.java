package com.admarvel.android.ads;

/**
 * This class allows the setting of listeners for the loading and dismissing of
 * overlay messages.
 * 
 * Implementation of {@link AdMarvelOverlayListener} is required to access these
 * callbacks. An implementation can override the
 * {@link AdMarvelOverlayListener#onexpand(AdMarvelView)} and/or
 * {@link AdMarvelOverlayListener#onclose(AdMarvelView)} methods to implement
 * custom callback functionality when overlay messages about to display or
 * dismiss.
 * 
 */
public interface AdMarvelOverlayListener {

	/**
	 * Called when overlay message is about to display (if overlay mode has been
	 * activated).
	 * 
	 * @param adMarvelView
	 *            The {@link AdMarvelView} that is expanding an overlay message.
	 */
	public void onexpand(AdMarvelView adMarvelView);

	/**
	 * Called when overlay message has been dismissed (if overlay mode has been
	 * activated).
	 * 
	 * @param adMarvelView
	 *            The {@link AdMarvelView} that is dismissing an overlay message.
	 */
	public void onclose(AdMarvelView adMarvelView);
}
