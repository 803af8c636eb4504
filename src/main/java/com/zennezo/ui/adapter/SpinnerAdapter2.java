/*
 * An ArrayAdapter for spinners that applies an optional Typeface to one TextView, found by
 * textViewResId, in both the closed view and every drop-down row.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class SpinnerAdapter2<T> extends ArrayAdapter<T> {

	@SuppressWarnings("FieldCanBeLocal")
	public final int textViewId;
	/**
	 * When null, each view keeps the typeface from its layout. A new value affects only views
	 * built after it is set.
	 */
	public Typeface typeface;

	public SpinnerAdapter2(Context context, int resId, int textViewResId, List<T> objects) {
		super(context, resId, textViewResId, objects);
		this.textViewId = textViewResId;
	}
	
	public final void applyTypeface(TextView view) {
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		applyTypeface((TextView) v.findViewById(textViewId));
		return v;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		applyTypeface((TextView) v.findViewById(textViewId));
		return v;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
