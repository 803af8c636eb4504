/*
 * Adds an action callback next to the inherited onItemClick2, for the same view and object.
 */
package app.adapter2;

import android.view.View;

import androidx.annotation.NonNull;

public interface ObjectClickListener extends ObjectActionListener {
    void onItemAction(@NonNull View view, @NonNull Object value);
}
