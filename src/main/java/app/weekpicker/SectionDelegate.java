package app.weekpicker;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Provides functionality to operate on particular UI section inside dialog.
 */
public interface SectionDelegate {

    /**
     * Implementations must accept a null bundle.
     */
    void onRestoreState(Bundle savedInstanceState);

    void createView(ViewGroup sectionParent);

    int getMethod();
}
