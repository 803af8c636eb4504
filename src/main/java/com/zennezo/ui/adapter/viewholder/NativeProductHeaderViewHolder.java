/*
 * Shows a native product's title and name, hiding either view when its text is empty.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.qualalia.view.R;

public class NativeProductHeaderViewHolder
        extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView nameView;

    public NativeProductHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.product_title);
        nameView = itemView.findViewById(R.id.product_name);
    }

    /**
     * Null or empty text sets the view to GONE. Otherwise the text is set and the view is made
     * VISIBLE again, so a recycled holder that was hidden earlier shows up once it has text.
     */
    public final void bindTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void bindView(NativeProduct product) {
        bindTextOrHide(titleView, product.getTitle());
        bindTextOrHide(nameView, product.getName());
    }
}
