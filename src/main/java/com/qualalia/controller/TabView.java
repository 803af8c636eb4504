/*
 * Contract for tab content: its view, separate data and display refreshes, back-button handling
 * and focus.
 */
package com.qualalia.controller;

import android.view.View;

public interface TabView {
	public View getView();
	
	public void updateDisplay();
	
	public void updateData();
	
	public void onBackButton();
	
	public boolean hasFocus();
}
