/*
 * Shows a native product's description by converting its HTML to styled text and connecting the
 * links in it to a click callback. bindView passes the product's description to setDescription.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.HtmlUtils;
import com.qualalia.view.R;

public class NativeProductDescriptionViewHolder
        extends RecyclerView.ViewHolder {

    public TextView descriptionView;
    public final ClickableSpanCallback clickCallback;

    public NativeProductDescriptionViewHolder(View itemView,
                                              ClickableSpanCallback clickCallback) {
        super(itemView);
        this.clickCallback = clickCallback;
        descriptionView = itemView.findViewById(R.id.description);
    }

    public final void setDescription(String description) {
        // The parsed text is wrapped in a SpannableStringBuilder so its spans can be changed after
        // it is set on the view.
        CharSequence text = HtmlUtils.fromHtml(description);
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
        descriptionView.setText(ssb);
        // Runs after setText, so the link handling works on the new description rather than on
        // text left from a previous bind.
        HtmlUtils.updateLinks(descriptionView, clickCallback);
    }

    public void bindView(NativeProduct product) {
        setDescription(product.getDescription());
    }
}
