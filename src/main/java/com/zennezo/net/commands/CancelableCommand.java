package com.zennezo.net.commands;

/**
 * Command that can be cancelled.
 */

public interface CancelableCommand {
	/**
	 * Called to stop a command that may be running.
	 */
	void onCancelCommand();
}
