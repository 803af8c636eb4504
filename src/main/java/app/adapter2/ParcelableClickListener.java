/*
 * Callback for a click on a view bound to non-null Parcelable data.
 */
package app.adapter2;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

public interface ParcelableClickListener {
    void onParcelableClick(@NonNull View view, @NonNull Parcelable data);
}
