/*
 * Header for a search whose query was corrected. The title shows the original query, and the
 * subtitle shows the corrected query as a clickable span that sends the corrected query to the
 * listener. Both queries are styled by SearchHeaderNormalViewHolder.getSpannedQueryText and placed
 * into string templates with expandTemplate. The subtitle's movement method is what lets the span
 * receive taps.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.SearchProgressAdapter;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class SearchHeaderCorrectedViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final SearchProgressAdapter.OnQueryCorrectedListener listener;

    public SearchHeaderCorrectedViewHolder(View itemView, @NonNull SearchProgressAdapter.OnQueryCorrectedListener listener) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(R.id.sub_title);
        this.listener = listener;
    }

    public void bindView(@Nullable String correctedQuery, @Nullable String query) {
        final Context context = itemView.getContext();
        final Resources res = titleView.getResources();
        // Title
        final CharSequence titleTemplate = res.getText(R.string.search_header_corrected_query_title_template);
        // The title uses the original query and the subtitle the corrected one; either may be null
        // and is passed to the styling helper as is.
        final SpannableString query1Ss = SearchHeaderNormalViewHolder.getSpannedQueryText(context, query);
        titleView.setText(TextUtils.expandTemplate(titleTemplate, query1Ss));
        // Subtitle
        final CharSequence subtitleTemplate = res.getText(R.string.search_header_corrected_query_subtitle_template);
        final SpannableString query2Ss = SearchHeaderNormalViewHolder.getSpannedQueryText(context, correctedQuery);
        // The click span goes over the already styled text and covers all of it, so the whole
        // corrected query is tappable and keeps its styling.
        query2Ss.setSpan(new QueryCorrectionSpan(correctedQuery, listener), 0, query2Ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        subtitleView.setText(TextUtils.expandTemplate(subtitleTemplate, query2Ss));
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
        // tapping the corrected query would do nothing.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class QueryCorrectionSpan extends ClickableSpan {
        /**
         * Held weakly so that the span, kept in the TextView's text, does not keep the listener
         * alive; once the listener is collected, taps do nothing.
         */
        public final WeakReference<SearchProgressAdapter.OnQueryCorrectedListener> listenerRef;
        public final String query; // Can hold 'null' value!

        public QueryCorrectionSpan(String query, SearchProgressAdapter.OnQueryCorrectedListener listener) {
            this.query = query;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keep the text's own appearance: no link color or underline.
        }

        @Override
        public void onClick(View widget) {
            final SearchProgressAdapter.OnQueryCorrectedListener listener = listenerRef.get();
            if (listener != null) {
                // The stored query goes to the listener unchanged, null included.
                listener.onQueryCorrected(query);
            }
        }
    }
}
