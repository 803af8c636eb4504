/*
 * Shows a product's image gallery in a RecyclerView. setImages wraps each Image in an ImageBlock
 * and passes the previous and new block lists to dispatchUpdates. Every block has the single
 * ImageBlock view type, so onCreateViewHolder inflates one layout and hands each holder the
 * lifecycle provider, and onBindViewHolder binds the Image read back through getImage. Stable ids
 * are switched on in the constructor, and ImageBlock derives its id from the image id.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.content.model.articles.Image;
import com.zennezo.ui.adapter.viewholder.NativeProductImageViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NativeProductImagesAdapter extends DiffUtilsAdapter<NativeProductImageViewHolder> {

    public final LayoutInflater inflater;
    public final ViewLifecycleProvider lifecycleProvider;
    /**
     * Starts as an empty list so the first setImages call has a non-null old list to pass along.
     */
    public List<DataBlockItemComparable> items = new ArrayList<>();

    public NativeProductImagesAdapter(
            @NonNull Context context,
            @NonNull ViewLifecycleProvider lifecycleProvider){
        inflater = LayoutInflater.from(context);
        this.lifecycleProvider = lifecycleProvider;
        // Done in the constructor because RecyclerView rejects this change once the adapter has
        // registered observers.
        setHasStableIds(true);
    }

    /**
     * Requires a non-null array, since images.length is read first; an empty array gives an empty
     * list, and array order is kept.
     */
    public final List<DataBlockItemComparable> buildItems(Image[] images){
        List<DataBlockItemComparable> list = new ArrayList<>(images.length);
        for (Image image : images){
            list.add(new ImageBlock(image));
        }
        return list;
    }

    public void setImages(Image[] images ){
        // Java evaluates the first argument before the assignment in the second, so
        // dispatchUpdates receives the old list and the new one while the field already points at
        // the new list.
        dispatchUpdates(items,  items = buildItems(images));
    }

    @Override
    public void onBindViewHolder(
            @NonNull NativeProductImageViewHolder holder,
            int position) {
        switch (holder.getItemViewType()) {
            case ImageBlock.TYPE ->{
                Image image = getImage(position);
                holder.bindView(image);
            }
            default -> throw new IllegalStateException("Unsupported view type " +
                    holder.getItemViewType());
        }
    }

    @NonNull
    @Override
    public NativeProductImageViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        return switch (viewType) {
            case ImageBlock.TYPE -> new NativeProductImageViewHolder(
                    inflater.inflate(R.layout.view_native_article_product_image, parent, false),
                    lifecycleProvider
            );
            default -> throw new IllegalStateException("Unsupported view type " + viewType);
        };
    }

    /**
     * Casts the block's data back to Image, which holds because every block built here is an
     * ImageBlock.
     */
    public final Image getImage(int position){
        return (Image) items.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataBlockItemComparable block = items.get(position);
        return block.getItemViewType();
    }

    /**
     * Identity compares image ids with null-safe TextUtils.equals, and content compares whole
     * Image objects. getId hashes the id with Objects.hashCode, which gives 0 for a null id. TYPE
     * is the only view type the outer adapter accepts.
     */
    public static class ImageBlock extends DataBlockItemComparable<Image> {
        private final static int TYPE = 0;

        public ImageBlock(Image value) {
            super(value);
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            Image one = getData();
            Image another = ((ImageBlock)other).getData();
            return TextUtils.equals(one.getId(), another.getId());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            DataBlock<?> that = (ImageBlock) other;
            return this.getData().equals(that.getData());
        }

        @Override
        public long getId() {
            return Objects.hashCode(getData().getId());
        }

        @Override
        public int getItemViewType() {
            return TYPE;
        }
    }
}
