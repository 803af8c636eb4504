/*
 * Shows one row per baby size from a BabySizes object, binding each row with its first category
 * and the imperial-units flag. Both setters do nothing when the value is unchanged and otherwise
 * refresh the whole list. A null BabySizes gives zero rows.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.ui.adapter.viewholder.AllBabySizesCategoryItemViewHolder;
import com.qualalia.view.R;

import java.util.Iterator;

public class AllBabySizesAdapter extends RecyclerView.Adapter<AllBabySizesCategoryItemViewHolder> {
    /**
     * This shared fallback is used when a size lists no categories.
     */
    public static final Category defaultCategory = new Category().setType("fruits");

    public final LayoutInflater inflater;

    public BabySizes babySizes;
    public boolean usesImperialSizes;

    public AllBabySizesAdapter(@NonNull Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setBabySizes(@Nullable BabySizes babySizes) {
        // The comparison is by reference, so passing the same object again does not refresh the
        // list, even if its contents changed.
        if (this.babySizes != babySizes) {
            this.babySizes = babySizes;
            notifyDataSetChanged();
        }
    }

    public void setUsesImperialSizes(boolean usesImperialSizes) {
        if (this.usesImperialSizes != usesImperialSizes) {
            this.usesImperialSizes = usesImperialSizes;
            notifyDataSetChanged();
        }
    }

    @NonNull
    public static Category getFirstCategory(@NonNull BabySize size) {
        // Takes the first category in iteration order, or the fallback when the size has no
        // categories.
        final Iterator<Category> iterator = size.getCategories().iterator();
        return iterator.hasNext()
                ? iterator.next()
                : defaultCategory;
    }

    @NonNull
    @Override
    public AllBabySizesCategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AllBabySizesCategoryItemViewHolder(inflater.inflate(R.layout.view_all_baby_sizes_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AllBabySizesCategoryItemViewHolder holder, int position) {
        // A bind only happens after getItemCount returned a non-zero count, which means babySizes
        // is non-null here.
        final BabySize babySize = babySizes.getBabySizes().get(position);
        holder.bindView(babySize, getFirstCategory(babySize), usesImperialSizes);
    }

    @Override
    public int getItemCount() {
        // With no data yet, the list is empty.
        if (babySizes == null) {
            return 0;
        }
        return babySizes.getBabySizes().size();
    }
}
