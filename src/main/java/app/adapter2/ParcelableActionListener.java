/*
 * Callback for an action on a view bound to non-null Parcelable data.
 */
package app.adapter2;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

public interface ParcelableActionListener {
    void onParcelableAction(@NonNull View view, @NonNull Parcelable data);
}
