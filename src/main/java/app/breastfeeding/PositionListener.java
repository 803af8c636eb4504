/*
 * Callback for a selected position; DividerDecoration keeps one as its listener.
 */
package app.breastfeeding;

public interface PositionListener {
	void onPositionSelected(int selected);
}
