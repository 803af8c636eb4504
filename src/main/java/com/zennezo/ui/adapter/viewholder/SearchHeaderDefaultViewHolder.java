/*
 * Fills the title and subtitle of a search header row. The title comes from a string template
 * whose placeholder is replaced by the query, styled through
 * SearchHeaderNormalViewHolder.getSpannedQueryText. The subtitle is a fixed string resource.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class SearchHeaderDefaultViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView subTitleView;

    public SearchHeaderDefaultViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        subTitleView = itemView.findViewById(R.id.sub_title);
    }

    /**
     * A null query gives an empty spannable, so the template is still expanded, just with an empty
     * placeholder.
     */
    public void bindView(@Nullable String query) {
        Resources res = titleView.getResources();
        CharSequence fmt = res.getText(R.string.search_header_defaults_query_template);
        Context context = itemView.getContext();
        SpannableString queryText = SearchHeaderNormalViewHolder.getSpannedQueryText(context, query);
        titleView.setText(TextUtils.expandTemplate(fmt, queryText));
        subTitleView.setText(R.string.search_header_defaults_subtitle);
    }
}
