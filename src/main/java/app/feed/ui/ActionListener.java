/*
 * Callback contract for selecting an item view and for actions fired from a view inside an item.
 */
package app.feed.ui;

import android.view.View;

public interface ActionListener {

	void onItemSelected(View view);
	
	void onItemAction(int actionViewId, View itemView);
	
}
