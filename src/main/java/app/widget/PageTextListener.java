/*
 * Shows the message for each selected page in a TextView, using the page index to pick a resource
 * id from messageIds.
 */
package app.widget;

import android.text.TextUtils;
import android.widget.TextView;

import com.zennezo.widget.WidgetInstructionActivity;

import pager.PageChangeAdapter;

public final class PageTextListener extends PageChangeAdapter {
    public final Integer[] messageIds;
    public final TextView textView;
    public final WidgetInstructionActivity activity;

    public PageTextListener(Integer[] messageIds, TextView textView, WidgetInstructionActivity activity) {
        this.messageIds = messageIds;
        this.textView = textView;
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int i) {
        // The index must lie within messageIds. An out-of-range page throws
        // ArrayIndexOutOfBoundsException, and a null element fails when it is unboxed.
        int messageId = messageIds[i];
        WidgetInstructionActivity myActivity = this.activity;
        TextView myTextView = this.textView;

        // This message is a template that embeds a clickable text fragment
        if (messageId == 2132019500) {
            String message = myActivity.getString(messageIds[i]);
            // expandTemplate puts the clickable text in place of the ^1 placeholder in the message
            // and keeps the spans of the inserted text.
            CharSequence clickableText = myActivity.createClickableText(2132019499);
            myTextView.setText(TextUtils.expandTemplate(message, clickableText));
        } else {
            // getText is used rather than getString so that any styling in the resource is kept.
            myTextView.setText(myActivity.getText(messageIds[i]));
        }
    }
}
