/*
 * Shows search suggestions as a RecyclerView list, optionally led by a fixed trending-keywords
 * header row at position 0. Because of that header, getItem and onBindViewHolder subtract one from
 * the adapter position whenever showHeader is set. Each suggestion holder reports taps through the
 * adapter's own suggestionListener, which forwards to whatever listener is set at that moment, so
 * setOnSuggestionListener may be called before or after holders exist. setData replaces the list
 * and the header flag together and refreshes the whole list.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.viewholder.SimpleTextViewHolder;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.List;

public class SearchAutocompleteAdapter2 extends RecyclerView.Adapter {
    public final static int VIEW_TYPE_HEADER_TRENDING_KEYWORDS = 111;
    private final static int VIEW_TYPE_SUGGESTION = 222;

    public final LayoutInflater inflater;
    public final int hintColor;

    public OnSuggestionListener listener;

    public List<String> suggestions;
    public boolean showHeader;

    /**
     * Forwarding listener given to every suggestion holder. It drops events while no listener is
     * set.
     */
    public final OnSuggestionListener suggestionListener = new OnSuggestionListener() {
        @Override
        public void onSuggestionClick(@NonNull String suggestion,
                                      boolean isTrending) {
            if (SearchAutocompleteAdapter2.this.listener != null) {
                SearchAutocompleteAdapter2.this.listener.onSuggestionClick(suggestion, isTrending);
            }
        }

        @Override
        public void onSuggestionSelected(@NonNull String suggestion) {
            if (SearchAutocompleteAdapter2.this.listener != null) {
                SearchAutocompleteAdapter2.this.listener.onSuggestionSelected(suggestion);
            }
        }
    };

    public interface OnSuggestionListener {
        void onSuggestionClick(@NonNull String suggestion, boolean isTrending);
        void onSuggestionSelected(@NonNull String suggestion);
    }

    /**
     * Keeps the last bound suggestion so that clicks report it. A tap on the icon selects the
     * suggestion, and a tap anywhere else on the row clicks it with its trending flag.
     */
    public static final class SuggestionViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final TextView textView;
        public final View iconView;
        public final OnSuggestionListener listener;
        public String suggestion;
        public boolean trending;

        public SuggestionViewHolder(View view,
                                    int hintColor,
                                    OnSuggestionListener listener) {
            super(view);
            this.textView = view.findViewById(android.R.id.text1);
            this.iconView = view.findViewById(android.R.id.icon);
            // The icon is tinted with the theme's hint color only if it is an ImageView.
            if (this.iconView instanceof ImageView) {
                UIUtils.setTint(hintColor, (ImageView)iconView);
            }
            this.listener = listener;
            view.setOnClickListener(this);
            iconView.setOnClickListener(this);
        }

        public void bind(String suggestion, boolean trending) {
            this.suggestion = suggestion;
            this.trending = trending;
            this.textView.setText(suggestion);
        }

        @Override
        public void onClick(View v) {
            if (v == this.iconView) {
                this.listener.onSuggestionSelected(this.suggestion);
            } else {
                this.listener.onSuggestionClick(this.suggestion, trending);
            }
        }
    }

    public SearchAutocompleteAdapter2(@NonNull Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.hintColor = UIUtils.getThemedAttributeColor(context, android.R.attr.textColorHint);
    }

    public void setOnSuggestionListener(OnSuggestionListener l) {
        this.listener = l;
    }

    /**
     * Maps an adapter position to a suggestion. It returns null for the header, for positions out
     * of range and when no list is set. With the header shown, position 0 becomes -1 and yields
     * null, and position 1 yields the first suggestion.
     */
    @Nullable
    public String getItem(int position) {
        if (suggestions == null) {
            return null;
        }
        if (showHeader) {
            --position;
        }
        return position >= 0 && position < suggestions.size() ? suggestions.get(position) : null;
    }

    @Override
    public int getItemCount() {
        if (suggestions == null) {
            return 0;
        }
        // The header adds one row only when a list exists; a null list shows nothing even with
        // showHeader set.
        return showHeader ? suggestions.size() + 1 : suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showHeader && position == 0 ? VIEW_TYPE_HEADER_TRENDING_KEYWORDS : VIEW_TYPE_SUGGESTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_HEADER_TRENDING_KEYWORDS:
                holder = new SimpleTextViewHolder(inflater.inflate(
                        R.layout.autocomplete_header_trending_keywords, parent, false));
                break;
            case VIEW_TYPE_SUGGESTION:
                holder = new SuggestionViewHolder(inflater.inflate(
                        R.layout.autocomplete_dropdown_item_1line, parent, false), hintColor, suggestionListener);
                break;
            default:
                throw new IllegalStateException("Unknown viewType: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row needs no binding. A suggestion is marked trending exactly when the header
        // is shown.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_SUGGESTION) {
            if (showHeader) {
                --position;
            }
            String s = suggestions.get(position);
            ((SuggestionViewHolder)holder).bind(s, showHeader);
        }
    }

    /**
     * With the header, position 1, the first suggestion under it, gets no divider, while positions
     * 2 and later do. Without the header, every suggestion qualifies.
     */
    public boolean isDividerSupported(int viewType, int position) {
        return viewType == VIEW_TYPE_SUGGESTION && (!showHeader || position >= 2);
    }

    /**
     * Shortcut that always hides the header.
     */
    public void setData(@Nullable List<String> suggestions) {
        setData(suggestions, false);
    }

    public void setData(@Nullable List<String> suggestions, boolean showHeader) {
        // Only a different list instance triggers a refresh. Passing the same instance again
        // leaves showHeader unchanged and sends no notification.
        if (this.suggestions != suggestions) {
            this.suggestions = suggestions;
            this.showHeader = showHeader;
            notifyDataSetChanged();
        }
    }
}
