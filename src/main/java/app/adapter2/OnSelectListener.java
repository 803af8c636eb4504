/*
 * Reports the position a user picked in a single-choice list.
 */
package app.adapter2;

public interface OnSelectListener {

    void onSelected(int position);
}
