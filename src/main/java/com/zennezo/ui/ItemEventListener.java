/*
 * Callbacks for clicks on a recycler item or on a child view inside it, each given the list's
 * adapter.
 */
package com.zennezo.ui;

import app.adapter2.SectionedAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemEventListener {
	void onItemClick(View view, RecyclerView recyclerView, SectionedAdapter adapter);
	void onItemChildClick(View parent, RecyclerView recyclerView, View view, SectionedAdapter adapter);
}
