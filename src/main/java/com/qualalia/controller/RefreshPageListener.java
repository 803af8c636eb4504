/*
 * Callback for asking a page to refresh, passing an integer count with the request.
 */
package com.qualalia.controller;

public interface RefreshPageListener {
	public void refreshPage(int count);
}
