/*
 * Holds a single TextView and sets its text from either a CharSequence or a string resource.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class ArticleTextViewHolder extends RecyclerView.ViewHolder {

    public final TextView mText;

    public ArticleTextViewHolder(View itemView) {
        super(itemView);
        mText = findView(itemView);
    }

    /**
     * Casts the item view itself, so the item must be a TextView. A subclass may override this to
     * find a child, but it runs inside the constructor before the subclass's own fields are set.
     */
    public TextView findView(View v) {
        return (TextView) v;
    }

    public TextView getView() {
        return mText;
    }

    public void bind(CharSequence text) {
        mText.setText(text);
    }

    public void bind(@StringRes int resId) {
        mText.setText(resId);
    }
}
