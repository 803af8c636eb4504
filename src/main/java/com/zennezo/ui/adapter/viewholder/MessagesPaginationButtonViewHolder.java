/*
 * Shows a "previous" or "next" pagination button in a message list and reports taps to a Callback
 * together with the page token stored at bind time. bindView sets the type, label and token;
 * onClick reads the type and token again when tapped. The label depends on depth: any depth above
 * zero uses the replies wording, otherwise the comments wording.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class MessagesPaginationButtonViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public static final int TYPE_PREV_BUTTON = 0;
    public static final int TYPE_NEXT_BUTTON = 1;

    public final Button button;
    public final Callback callback;
    /**
     * Set by bindView. It defaults to TYPE_PREV_BUTTON until the first bind.
     */
    public int type = 0;
    public String token;

    public interface Callback {
        void onLoadPrevious(int position, @NonNull String token);
        void onLoadNext(int position, @NonNull String token);
    }

    public MessagesPaginationButtonViewHolder(@NonNull View itemView, @Nullable Callback callback) {
        super(itemView);
        button = itemView.findViewById(android.R.id.button1);
        this.callback = callback;
        button.setOnClickListener(this);
    }

    /**
     * For example, type TYPE_NEXT_BUTTON with depth 2 shows the replies "next" text, while depth 0
     * shows the comments "next" text. A type other than 0 or 1 leaves the previous label in place.
     */
    public void bindView(int type, int depth, @NonNull String token) {
        this.token = token;
        this.type = type;
        switch (type) {
            case TYPE_PREV_BUTTON: {
                button.setText(depth > 0 ?
                        R.string.community_pagination_replies_button_prev :
                        R.string.community_pagination_comments_button_prev);
                break;
            }
            case TYPE_NEXT_BUTTON: {
                button.setText(depth > 0 ?
                        R.string.community_pagination_replies_button_next :
                        R.string.community_pagination_comments_button_next);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null callback or an empty or null token makes the tap do nothing. This guard is what
        // lets the callback's token argument be non-null.
        if (callback != null && !TextUtils.isEmpty(token)) {
            switch (type) {
                case TYPE_PREV_BUTTON: {
                    // The position is read when the tap happens, not when the holder was bound, so
                    // it follows later adapter changes. It can be RecyclerView.NO_POSITION.
                    callback.onLoadPrevious(getBindingAdapterPosition(), token);
                    break;
                }
                case TYPE_NEXT_BUTTON: {
                    callback.onLoadNext(getBindingAdapterPosition(), token);
                    break;
                }
            }
        }
    }

    public int getType() {
        return type;
    }
}
