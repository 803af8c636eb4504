/*
 * Callbacks from a message compose layout: cancelling, picking an image, and sending a draft with
 * its text and optional image URIs.
 */
package app.ui.widgets;

import android.net.Uri;
import android.text.Editable;

import androidx.annotation.NonNull;

import app.feed.model.Message2;
import com.zennezo.ui.view.ComposeMessageLayout;

public interface ComposeAttachmentListener {
    void onCancel();

    void onImageSelected(@NonNull ComposeMessageLayout layout,@NonNull Uri uri);

    void onSend(@NonNull Message2 draft,@NonNull Editable text, Uri[] imageUris);
}
