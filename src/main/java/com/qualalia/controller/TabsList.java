/*
 * Keeps tab views in the order they were added and forwards refresh calls either to one tab by
 * index or to all tabs. The combined updates call updateData before updateDisplay so the display
 * shows the newly loaded data. An index outside the list throws IndexOutOfBoundsException from
 * ArrayList. TabFunctions applies the same calls to a single tab that need not be in any list.
 */
package com.qualalia.controller;

import java.util.ArrayList;

public class TabsList {
	private ArrayList<TabView> tabViews;

	public TabsList() {
		// The capacity of 5 is only a starting size; the list grows past it.
		tabViews = new ArrayList<TabView>(5);
	}

	public void addTabView(TabView tabView) {
		tabViews.add(tabView);
	}

	public void addTabViews(TabView... tabViewsArray) {
		for (int i = 0; i < tabViewsArray.length; i++)
			tabViews.add(tabViewsArray[i]);
	}

	public TabView getTabView(int position) {
		return tabViews.get(position);
	}
	
	public void updateTab(int tab_index) {
		tabViews.get(tab_index).updateData();
		tabViews.get(tab_index).updateDisplay();
	}

	public void updateTabView(int tab_index) {
		tabViews.get(tab_index).updateDisplay();
	}
	
	public void updateTabData(int tab_index) {
		tabViews.get(tab_index).updateData();
	}

	public void updateTabs() {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).updateData();
			tabViews.get(i).updateDisplay();
		}
	}

	public void updateTabViews() {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).updateDisplay();
		}
	}

	public void updateTabData() {
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).updateData();
		}
	}

	public int size() {
		return tabViews.size();
	}
	
	public static class TabFunctions {
        public static void updateTab(TabView tab) {
            tab.updateData();
            tab.updateDisplay();
        }

        public static void updateTabDisplay(TabView tab) {
            tab.updateDisplay();
        }

        public static void updateTabData(TabView tab) {
            tab.updateData();
        }
    }
}
