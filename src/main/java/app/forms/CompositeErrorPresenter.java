/*
 * Acts as one error display in three modes fixed by the constructor. Mode 0 forwards value, view
 * and error calls to the first of an array of displays, and it is valid when any of them is. Mode
 * 1 reports a RecyclerView's adapter item count. Mode 2 holds only rules and a String that the
 * caller places in source. Outside mode 0, showing and clearing errors do nothing, and mode 2 has
 * no view.
 */
package app.forms;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final public class CompositeErrorPresenter extends InputErrorDisplay {

    public final int mode;
    /**
     * Holds a display array, a RecyclerView or a String depending on mode; a value of any other
     * type makes the casts below throw.
     */
    public Object source;

    public CompositeErrorPresenter(InputErrorDisplay[] target) {
        mode = 0;
        source = target;
    }

    public CompositeErrorPresenter(ValidationRule[] rules) {
        super(rules);
        mode = 2;
    }

    public CompositeErrorPresenter(RecyclerView holders, ValidationRule[] rules) {
        super(rules);
        mode = 1;
        source = holders;
    }

    private void updateCount(int count) {

    }

    private void updateText(CharSequence s) {

    }

    private void updateResId(int resId) {

    }

    private void updateMessage(CharSequence message) {

    }

    private void reset() {

    }

    private void clear() {

    }

    @Override
    public Object getValue() {
        switch (mode) {
            case 0:
                // Only the first display is asked, so an empty array throws here.
                return ((InputErrorDisplay[]) source)[0].getValue();
            case 1:
                return ((RecyclerView) source).getAdapter().getItemCount();
            default: {
                String n = (String) source;
                // A null string is reported as an empty one.
                return n == null ? "" : n;
            }
        }
    }

    @Override
    public View getView() {
        switch (mode) {
            case 0:
                return ((InputErrorDisplay[]) source)[0].getView();
            case 1:
                return ((RecyclerView) source);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void showErrorRes(int stringRes) {
        switch (mode) {
            case 0:
                ((InputErrorDisplay[]) source)[0].showErrorRes(stringRes);
                return;
            default:

        }
    }

    @Override
    public void showError(CharSequence message) {
        switch (mode) {
            case 0:
                ((InputErrorDisplay[]) source)[0].showError(message);
                return;
            default:

        }
    }

    @Override
    public void clearError() {
        switch (mode) {
            case 0:
                ((InputErrorDisplay[]) source)[0].clearError();
                return;
            default:

        }
    }

    @Override
    public boolean isValid(Context appContext) {
        switch (mode) {
            case 0:
                boolean res = false;
                // Stops at the first display that passes, so later ones are not checked.
                for (InputErrorDisplay inputErrorDisplay : ((InputErrorDisplay[]) source)) {
                    if (inputErrorDisplay.isValid(appContext)) {
                        res = true;
                        break;
                    }
                }
                return res;
            default:
                return super.isValid(appContext);
        }
    }
}
