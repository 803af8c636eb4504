package app.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a share sheet offers: a MIME type, text, an optional subject and stream, and extra string
 * extras. createShareIntent wraps the ACTION_SEND intent in a chooser.
 */
public final class ShareContent {
    @Nullable
    public String mimeType;
    @Nullable
    public String text;
    @Nullable
    public String subject;
    @Nullable
    public Uri stream;
    @NonNull
    public final Map<String, String> extras = new LinkedHashMap<>();

    /**
     * The chooser over an ACTION_SEND intent; the flags go on the chooser, not the inner intent.
     */
    @NonNull
    public Intent createShareIntent(int flags) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(mimeType)) {
            share.setType(mimeType);
        }
        if (!TextUtils.isEmpty(subject)) {
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            share.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (stream != null) {
            share.putExtra(Intent.EXTRA_STREAM, stream);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        for (Map.Entry<String, String> e : extras.entrySet()) {
            share.putExtra(e.getKey(), e.getValue());
        }
        Intent chooser = Intent.createChooser(share, null);
        chooser.addFlags(flags);
        return chooser;
    }
}
