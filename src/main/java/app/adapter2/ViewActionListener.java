package app.adapter2;

import android.view.View;

/**
 * Two actions on a view, each given the view the action is anchored to.
 */
public interface ViewActionListener extends com.zennezo.utils.ViewActionListener {

    void onPrimaryAction(View anchorView);

    void onSecondaryAction(View anchorView);

}
