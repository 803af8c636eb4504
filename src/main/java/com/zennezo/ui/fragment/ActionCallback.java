package com.zennezo.ui.fragment;

import android.net.Uri;
import android.os.Parcelable;
import android.text.Editable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.adapter2.ConsentListAdapter2;
import app.adapter2.MessageListAdapter;
import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableClickListener;
import app.feed.model.Message2;
import app.feed.model.UserReactions;
import app.loaders.ResultListener;
import app.ui.widgets.ComposeAttachmentListener;
import com.zennezo.ui.view.ComposeMessageLayout;
import supplier.AccountSupplier;

/**
 * The search-in-a-topic screen's callbacks, by kind:
 * <ul>
 * <li>0: the adapter's topic source: the signed-in account's settings (MessageListAdapter reads
 * them to tell the user's own messages).</li>
 * <li>1: the reactions view model's listener: the user's reactions go into the adapter's
 * reaction store and the rows are rebound.</li>
 * <li>2 (reply, the rows' reaction-button tap): the message becomes the compose box's reply
 * target, as a tap on the row does.</li>
 * <li>3 (like, the reaction button's long press) and 4 (more, the rows' other button): the
 * message's menu, whose first item is Like; the search screen sends no reaction itself.</li>
 * <li>6: the compose bar: the attach button opens the image picker, a tapped attachment leaves the
 * bar, and a message is handed back to the discussion to send (filter result type 4, which the
 * linear discussion sends on its return: the reply target, the text and the images).</li>
 * </ul>
 */
public final class ActionCallback implements AccountSupplier, ResultListener, ObjectActionListener,
        ParcelableClickListener, ComposeAttachmentListener {
    public final CommunitySearchMessagesFragment fragment;
    public final int kind;

    public ActionCallback(@NonNull CommunitySearchMessagesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return fragment.presenter.getAuthState();
    }

    @Override
    public void onResult(@Nullable UserReactions result) {
        MessageListAdapter adapter = fragment.adapter;
        // Null or empty results are ignored and cause no rebind.
        if (adapter != null && result != null && !result.reactionIds.isEmpty()) {
            adapter.dateFormatter.reactionIds.putAll(result.reactionIds);
            adapter.setSelected(adapter.items);
        }
    }

    @Override
    public void onItemClick2(@NonNull View view, @NonNull Object value) {
        if (kind == 2) {
            fragment.onItemClick2(view, value);
        } else {
            fragment.onParcelableAction(view, (Message2) value);
        }
    }

    @Override
    public void onParcelableClick(@NonNull View view, @NonNull Parcelable data) {
        fragment.onParcelableAction(view, data);
    }

    @Override
    public void onCancel() {
        fragment.attachmentHelper.openChooser(fragment.onImagePicked, "image/*", "filesystem");
    }

    @Override
    public void onImageSelected(@NonNull ComposeMessageLayout layout, @NonNull Uri uri) {
        ConsentListAdapter2 adapter = layout.attachmentAdapter;
        ArrayList items = (ArrayList) adapter.items;
        // The index is read before removal so the adapter is told which row went.
        int index = items.indexOf(uri);
        items.remove(uri);
        adapter.notifyItemRemoved(index);
        layout.updateAttachmentVisibility();
        layout.updateSendButton();
    }

    @Override
    public void onSend(@NonNull Message2 replyTo, @NonNull Editable text, Uri[] imageUris) {
        MessagesFilterResult result = new MessagesFilterResult(4);
        result.recipient = replyTo;
        result.text = text;
        result.attachments = imageUris;
        fragment.finishWithResult(result);
    }
}
