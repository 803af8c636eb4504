/*
 * Adds a page-selected callback, which takes a position, to the ObjectActionListener contract.
 */
package app.adapter2;

public interface OnPositionListener extends ObjectActionListener {
    void onPageSelected(int position);
}
