/*
 * Runs a message compose panel: a text input, a horizontal strip of attachments, a reply banner,
 * and a send button with a progress overlay, plus a posting view that takes the form's place. The
 * constructor inflates the layout, looks up each child, and wires listeners and validators. It
 * then sets the panel's starting state. Whether send is enabled depends on both the attachment
 * items and the input text, so every path here that changes either of them calls updateSendButton
 * afterwards. The reply target and the attachment URIs go into the saved instance state, but the
 * input text does not.
 */
package com.zennezo.ui.view;

import app.forms.AddressFieldState;
import app.forms.WeakTextWatcher;
import app.forms.ValidationRule;
import app.forms.ErrorTextHelper;
import app.forms.InputErrorDisplay;

import app.validation.PositiveIntegerValidator;

import app.adapter2.ConsentListAdapter2;

import app.feed.ui.MultiActionClickListener;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.view.insets.EdgeToEdgeKt;

import com.zennezo.R;
import com.zennezo.ui.feeding.TypedTextWatcher;
import com.zennezo.ui.fragment.VisibilityAnimatorListener;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.utils.MiscHelpers;

import app.ui.widgets.ComposeAttachmentListener;
import app.ui.widgets.AttachmentsSavedState;

import java.util.ArrayList;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderHolder;

import app.feed.model.Message2;

import spans.BadgeSpan;

import app.forms.CompositeErrorPresenter;
import app.forms.ToastErrorPresenter;

/**
 * A layout class optimised for compose message.
 */
@SuppressWarnings("unused")
public class ComposeMessageLayout extends LinearLayoutCompat {

    public static final int NO_STATE = 0;

    public final View replyLayout;
    public final ImageView replyCloseButton;
    public final TextView replyText;
    public final RecyclerView attachmentList;
    public final View composeForm;
    public final View postingView;
    public final ImageView sendButton;
    public final View progressOverlay;
    public final ImageView attachButton;
    public final EditText messageInput;

    /**
     * Stays null when isInEditMode is true, because the constructor returns before creating it;
     * every method below that touches it assumes a real runtime.
     */
    public ConsentListAdapter2 attachmentAdapter;
    public ComposeAttachmentListener callback;
    public MiscHelpers formController;
    /**
     * Kept in step with the reply banner by setReplyTo, which compares by reference, so write it
     * through that method rather than directly.
     */
    public Message2 replyTo;

    public ComposeMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final MultiActionClickListener clickListener = new MultiActionClickListener(this, 11);
        final FragmentCallbacks attachmentItemListener = new FragmentCallbacks(this, 9);
        final TypedTextWatcher messageWatcher = new TypedTextWatcher(this, 6);
        // Inflates with this view as the root, so the layout's children become children of this
        // view and the findViewById calls below can reach them.
        inflate(context, 2131624065, this);
        replyLayout = findViewById(R.id.reply_layout);
        replyCloseButton = findViewById(R.id.close_button);
        replyText = findViewById(android.R.id.text1);
        attachmentList = findViewById(R.id.attachment_list);
        composeForm = findViewById(R.id.compose_form);
        postingView = findViewById(R.id.posting_view);
        sendButton = findViewById(R.id.send_button);
        progressOverlay = findViewById(R.id.progress_view);
        attachButton = findViewById(R.id.attach_button);
        messageInput = findViewById(android.R.id.edit);
        // Set before the edit-mode return, so the layout preview also lays attachments out
        // horizontally.
        attachmentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // In the layout preview, stops before the image loader, adapter, watchers and validators
        // are created, and before the click listeners are attached.
        if (isInEditMode()) {
            return;
        }

        ImageLoader loader = ImageLoaderHolder.getImageLoader(context);
        attachmentAdapter = new ConsentListAdapter2(context, loader, 0);
        attachmentList.setAdapter(attachmentAdapter);
        attachmentAdapter.itemCallback_ = attachmentItemListener;
        // Two watchers are added in order; the same TypedTextWatcher instance built above is the
        // second.
        messageInput.addTextChangedListener(new WeakTextWatcher(messageInput));
        messageInput.addTextChangedListener(messageWatcher);

        formController = new MiscHelpers(context, 1);

        // Groups two checks in one composite, a rule on messageInput and a
        // PositiveIntegerValidator on the attachment list, with a ToastErrorPresenter passed as
        // the second argument.
        formController.setItems(
                new CompositeErrorPresenter(new InputErrorDisplay[]{
                        new ErrorTextHelper(
                                messageInput,
                                new ValidationRule[]{new AddressFieldState(2132017741, null, true)},
                                0
                        ),
                        new CompositeErrorPresenter(
                                attachmentList,
                                new ValidationRule[]{new PositiveIntegerValidator()}
                        )
                }),
                new ToastErrorPresenter(context)
        );

        // The same listener instance serves all three buttons.
        sendButton.setOnClickListener(clickListener);
        replyCloseButton.setOnClickListener(clickListener);
        attachButton.setOnClickListener(clickListener);
        // With all three flags false, the panel is visible with the compose form shown and the
        // posting view hidden.
        updateViewState(false, false, false);
        // With no text and no attachments yet, the send button starts disabled.
        updateSendButton();
        EdgeToEdgeKt.setupEdgeToEdge(composeForm);
        EdgeToEdgeKt.setupEdgeToEdge(postingView);
    }

    /**
     * Clears the draft back to empty: setReplyTo(null) hides the banner, and the text and
     * attachment list are emptied. The visibility and send state are then recomputed from the
     * cleared content.
     */
    public final void reset() {
        setReplyTo(null);
        messageInput.setText(null);

        final ConsentListAdapter2 adapter = attachmentAdapter;
        final ArrayList items = (ArrayList) adapter.items;
        // Only notifies the adapter when there was something to remove, which avoids a needless
        // full rebind on an empty list.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        updateAttachmentVisibility();
        updateSendButton();
    }

    public final void updateAttachmentVisibility() {
        boolean visible = ((ArrayList) attachmentAdapter.items).size() > 0;
        // GONE rather than INVISIBLE, so an empty strip takes no space in the layout.
        attachmentList.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void updateSendButton() {
        // Enabled when there is at least one attachment or any text. TextUtils.isEmpty checks
        // length only, so a single space counts as text, and the layout's own enabled flag is not
        // consulted.
        sendButton.setEnabled(((ArrayList) attachmentAdapter.items).size() > 0
                || !TextUtils.isEmpty(messageInput.getText()));
    }

    /**
     * pending or newSent hides the whole panel. Otherwise the panel is shown, and alreadySent
     * picks the posting view over the form. For example, (false, true, false) clears the draft
     * through reset and shows the posting view.
     */
    public final void updateViewState(boolean pending, boolean alreadySent, boolean newSent) {
        if (pending || newSent) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (alreadySent) {
                reset();
                composeForm.setVisibility(GONE);
                postingView.setVisibility(VISIBLE);
            } else {
                composeForm.setVisibility(VISIBLE);
                postingView.setVisibility(GONE);
            }
        }
    }

    public @NonNull
    Uri[] getAttachments() {
        return attachmentAdapter.getUris();
    }

    public @NonNull
    EditText getEditText() {
        return messageInput;
    }

    public Message2 getReplyTo() {
        return replyTo;
    }

    /**
     * Returns the input's live Editable, so edits made to the result change what the user sees.
     */
    public @NonNull
    CharSequence getText() {
        return messageInput.getText();
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState; any other
        // Parcelable throws ClassCastException.
        AttachmentsSavedState savedState = (AttachmentsSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setReplyTo(savedState.draft);
        Uri[] imageUris = savedState.imageUris;
        // addUris adds to whatever items the adapter already holds, so it is followed by the same
        // visibility and send-button refresh that reset uses.
        attachmentAdapter.addUris(imageUris);
        updateAttachmentVisibility();
        updateSendButton();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        AttachmentsSavedState savedState = new AttachmentsSavedState(superState);
        savedState.draft = replyTo;
        savedState.imageUris = attachmentAdapter.getUris();
        return savedState;
    }

    public void setCallback(ComposeAttachmentListener composeCallback) {
        callback = composeCallback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        replyCloseButton.setEnabled(enabled);
        messageInput.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        updateSendButton();
    }

    /**
     * Cross-fades the overlay and the send button in opposite directions over the platform's short
     * animation time. When inProgress is true, the overlay fades to alpha 1 and the button to 0,
     * and the reverse happens when it is false.
     */
    public void setProgressEnabled(boolean inProgress) {
        final View sb = sendButton;
        final View overlay = progressOverlay;
        if (sb != null && overlay != null) {
            int duration =
                    sb.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Both views are made visible before animating, so a view that was hidden can be seen
            // fading in.
            overlay.setVisibility(View.VISIBLE);
            overlay.animate()
                    .setDuration(duration)
                    .alpha(inProgress ? 1f : 0f)
                    .setListener(new VisibilityAnimatorListener(overlay, 1, inProgress));
            sb.setVisibility(View.VISIBLE);
            sb.animate()
                    .setDuration(duration)
                    .alpha(inProgress ? 0f : 1f)
                    .setListener(new VisibilityAnimatorListener(sb, 2, inProgress));
        }
    }

    public void setReplyTo(Message2 message) {
        final View rl = replyLayout;
        final TextView text = replyText;
        // Does nothing when the same message object is passed again, so the banner text is not
        // rebuilt.
        if (replyTo != message) {
            replyTo = message;
            if (message != null) {
                SpannableString userName = new SpannableString(message.author.name);
                // Marks the whole author name with a BadgeSpan. With INCLUSIVE_EXCLUSIVE, text
                // inserted at the start joins the span and text added at the end does not.
                userName.setSpan(
                        new BadgeSpan(getContext(), 2131296261),
                        0,
                        userName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
                // expandTemplate puts the spanned name in place of ^1 in the template string, so
                // the badge styling survives into the banner text.
                text.setText(
                        TextUtils.expandTemplate(getResources().getText(2132017507),
                                userName
                        )
                );
                rl.setVisibility(VISIBLE);
            } else {
                rl.setVisibility(GONE);
                text.setText(null);
            }
        }
    }
}
