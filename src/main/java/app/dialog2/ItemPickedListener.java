package app.dialog2;

import androidx.fragment.app.DialogFragment;

/**
 * Implemented by hosts that receive item picks from dialog fragments.
 */
public interface ItemPickedListener {
    /**
     * @param action     - action type provided previously
     * @param position   - position of the item in adapter
     */
    void onItemPicked(DialogFragment fragment, int action, int position);
}
