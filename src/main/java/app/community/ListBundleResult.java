/*
 * Pairs a raw list of widgets with a Bundle of extras so both can be returned as one value.
 */
package app.community;

import android.os.Bundle;

import java.util.ArrayList;

final public class ListBundleResult {
    public final ArrayList widgets;
    public final Bundle extras;

    public ListBundleResult(ArrayList widgets, Bundle extras) {
        this.widgets = widgets;
        this.extras = extras;
    }
}
