/*
 * Shows the categories of one baby size as list rows, each bound with its sponsor and with active
 * and selected flags. setBabySize replaces the categories and the sponsors; the sponsor for a row
 * is found by the category's type. Each adapter position goes through the inherited
 * getDataPosition before the category is read. Sponsored categories get view type 1, which picks
 * the sponsored layout. setActiveCategoryType and setSelectedCategoryType redraw every row, but
 * only when a value actually changes.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.ui.adapter.viewholder.BabySizeCategoryViewHolder;
import com.qualalia.view.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabySizesAdapter extends DataAdapter {

    /**
     * Keyed 0..n-1 in the order the categories came from setBabySize, so a key is the category's
     * data index.
     */
    public final SparseArray<Category> categories = new SparseArray<>();
    /**
     * Keyed by sponsor type, the same string a category reports from getType, so onBindViewHolder
     * can find a row's sponsor in one lookup.
     */
    public final Map<String, Sponsor> sponsors = new HashMap<>();
    public final @NonNull LayoutInflater inflater;
    public final int viewMode;

    public interface BabySizeAdapterCallback {
        void onCategorySelect(@NonNull View v, @NonNull Category category);
        void onCategoryViewAll(@NonNull View v, @NonNull Category category);
    }

    public @Nullable String activeCategoryType;
    public @Nullable String selectedCategoryType;
    public @Nullable BabySizeAdapterCallback callback;

    public BabySizesAdapter(@NonNull Context context, int viewMode) {
        this.inflater = LayoutInflater.from(context);
        this.viewMode = viewMode;
    }

    /**
     * Maps the adapter position to a data index first; a key that is not in the array gives null.
     */
    public Category getBabySizeCategory(int position) {
        return categories.get(getDataPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 makes onCreateViewHolder inflate the sponsored layout; 0 gives the plain one.
        return getBabySizeCategory(position).isSponsored() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Category category = getBabySizeCategory(position);
        // A null category is bound as neither active nor selected and with no sponsor.
        boolean active = category != null && TextUtils.equals(category.getType(), activeCategoryType);
        boolean selected = category != null && TextUtils.equals(category.getType(), selectedCategoryType);
        Sponsor sponsor = (category == null) ? null : sponsors.get(category.getType());
        ((BabySizeCategoryViewHolder) holder).bindView(viewMode, category, sponsor, active, selected);
    }

    public void setActiveCategoryType(@Nullable String activeCategoryType, @NonNull String selectedCategoryType) {
        // Redraws only when either type differs; for example, setting the same active and selected
        // types again does nothing.
        if (!TextUtils.equals(this.activeCategoryType, activeCategoryType)
                || !TextUtils.equals(this.selectedCategoryType, selectedCategoryType)) {
            this.activeCategoryType = activeCategoryType;
            this.selectedCategoryType = selectedCategoryType;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the setters, this stores the selected type without comparing and always redraws,
     * because the whole list is rebuilt.
     */
    public void setBabySize(@Nullable BabySize babySize, @Nullable List<Sponsor> sponsors, String selectedCategoryType) {
        this.selectedCategoryType = selectedCategoryType;
        this.categories.clear();
        if (babySize != null) {
            // Counting from 0 keeps the keys dense and in iteration order, which getDataSize
            // relies on through categories.size().
            int n = 0;
            for (Category category : babySize.getCategories()) {
                categories.put(n++, category);
            }
        }
        this.sponsors.clear();
        if (sponsors != null) {
            for (Sponsor sponsor : sponsors) {
                // If two sponsors share a type, the later one in the list replaces the earlier.
                this.sponsors.put(sponsor.getType(), sponsor);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setSelectedCategoryType(@NonNull String selectedCategoryType) {
        if (!TextUtils.equals(this.selectedCategoryType, selectedCategoryType)) {
            this.selectedCategoryType = selectedCategoryType;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getDataSize() {
        return categories.size();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The callback is handed over when the holder is created; a later setCallback does not
        // change holders that already exist.
        return new BabySizeCategoryViewHolder(inflater.inflate(
                viewType == 1
                        ? R.layout.view_baby_size_category_sponsored
                        : R.layout.view_baby_size_category,
                parent,
                false),
                callback);
    }

    public void setCallback(@Nullable BabySizeAdapterCallback callback) {
        this.callback = callback;
    }
}
