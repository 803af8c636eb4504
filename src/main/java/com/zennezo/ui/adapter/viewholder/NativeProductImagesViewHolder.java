/*
 * Shows a product's images as a horizontal list inside one row. The constructor gives the child
 * list a horizontal LinearLayoutManager and a NativeProductImagesAdapter. It adds a circle pager
 * indicator only when a boolean resource enables it. bindView passes the image array to the
 * adapter and then turns the indicator on or off.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.articles.Image;
import com.zennezo.ui.adapter.NativeProductImagesAdapter;
import com.zennezo.ui.decoration.CirclePagerIndicatorDecoration;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.qualalia.view.R;

public class NativeProductImagesViewHolder extends RecyclerView.ViewHolder {
    public final NativeProductImagesAdapter adapter;
    /**
     * Stays null when the resource flag is off, which is why bindView checks it before use.
     */
    public CirclePagerIndicatorDecoration indicatorDecoration;

    public NativeProductImagesViewHolder(@NonNull View v, @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        super(v);
        final Context context = v.getContext();
        RecyclerView recyclerView = v.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        );
        adapter = new NativeProductImagesAdapter(context, viewLifecycleProvider);
        recyclerView.setAdapter(adapter);
        // Read from resources, so the indicator can differ per device configuration without a code
        // change.
        final boolean hasIndicator = context
                .getResources()
                .getBoolean(R.bool.recommended_products_indicator_enabled);
        if (hasIndicator) {
            this.indicatorDecoration = CirclePagerIndicatorDecoration
                    .getProductImagesInstance(v.getContext());
            recyclerView.addItemDecoration(indicatorDecoration);
        }
    }

    public void bindView(NativeProduct product) {
        final Image[] images = product.getImages();
        // The array must be non-null, since its length is read below.
        adapter.setImages(images);

        if (indicatorDecoration != null) {
            // The indicator only appears when there is more than one item; a single image hides
            // it. The second call sets the final state from the adapter's own count after
            // setImages.
            indicatorDecoration.setEnable(images.length > 1);
            indicatorDecoration.setEnable(adapter.getItemCount() > 1);
        }
    }
}
