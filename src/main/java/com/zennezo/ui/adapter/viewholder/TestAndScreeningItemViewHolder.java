/*
 * Adds no behaviour of its own: the item view, optional section name and optional callback go
 * straight to the EntryItemViewHolder2 constructor.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class TestAndScreeningItemViewHolder extends EntryItemViewHolder2 {

	public TestAndScreeningItemViewHolder(@NonNull View itemView, @Nullable String section, @Nullable WeekByWeekBuilder.Callback c) {
		super(itemView, section, c);
	}
}
