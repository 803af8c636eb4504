/*
 * Holds one text view found by id and sets its text from a resource id or a value.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder for simple text-view.
 */
public class TextHolder2 extends RecyclerView.ViewHolder {
	public final TextView textView;
	
	/**
	 * textViewId must exist in v, otherwise textView is null and both setters throw.
	 */
	public TextHolder2(View v, int textViewId) {
		super(v);
		this.textView = v.findViewById(textViewId);
	}
	
	public TextHolder2(View v) {
		this(v, android.R.id.text1);
	}
	
	public final void setTextResource(int id) {
		this.textView.setText(id);
	}
	
	public final void setTextValue(CharSequence text) {
		this.textView.setText(text);
	}
}
