/*
 * Callback that receives a chosen skin-tone item together with its list position.
 */
package app.adapter2;

import app.skintone.picker.SkinToneItem;

import androidx.annotation.NonNull;

public interface OnItemActionListener {
    void onItemSelected(@NonNull SkinToneItem item, int position);
}
