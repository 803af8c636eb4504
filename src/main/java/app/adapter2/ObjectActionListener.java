/*
 * Callback that receives the clicked view and the non-null object it shows.
 */
package app.adapter2;

import android.view.View;

import androidx.annotation.NonNull;

public interface ObjectActionListener {
    void onItemClick2(@NonNull View view, @NonNull Object value);
}
