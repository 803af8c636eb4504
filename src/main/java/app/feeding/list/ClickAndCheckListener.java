/*
 * Callbacks for a compound button's checked change, reported with an int position, and for a plain
 * view click.
 */
package app.feeding.list;

import android.view.View;
import android.widget.CompoundButton;

 public interface ClickAndCheckListener {

	void onCheckedChanged(CompoundButton checker, int position, boolean isChecked);

	void onClick(View v);
}
