/*
 * Wraps an Android ACTION_SEND intent together with the parameters it was built from. The nested
 * Builder collects text, subject, MIME type, stream Uri, string extras and flags into one
 * ShareParams, and buildIntent turns them into an intent. build wraps that intent, and
 * buildChooser wraps a system chooser around it; both return a ShareIntent that holds the same
 * ShareParams object. share first checks that some activity resolves the stored intent and only
 * then starts it.
 */
package com.zennezo.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class ShareIntent {

    public static class Builder {

        /**
         * This same object is handed to every ShareIntent the builder creates. Setter calls made
         * after a build still change what that ShareIntent's getters return, but not the intent it
         * already holds.
         */
        public ShareParams params;

        public Builder() {
            params = new ShareParams();
        }

        @NonNull
        public final Intent buildIntent() {
            // TextUtils.isEmpty treats null and "" alike, so empty fields are left out of the
            // intent instead of being written as empty extras; with no MIME type the intent has no
            // type at all.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(params.getMimeType())) {
                intent.setType(params.getMimeType());
            }
            if (!TextUtils.isEmpty(params.getSubject())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, params.getSubject());
            }
            if (!TextUtils.isEmpty(params.getText())) {
                intent.putExtra(Intent.EXTRA_TEXT, params.getText());
            }
            if (params.getStream() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, params.getStream());
            }
            // These are the flags gathered by addFlags and go on the inner ACTION_SEND intent;
            // zero adds nothing.
            intent.addFlags(params.getFlags());
            // Extras are copied last, so an extra whose key is a standard one such as
            // Intent.EXTRA_TEXT replaces the value set above.
            for(String key : params.getExtras().keySet()) {
                intent.putExtra(key, params.getExtras().get(key));
            }
            return intent;
        }

        /**
         * A repeated name replaces the earlier value, because extras is a map.
         */
        public Builder addExtra(@NonNull String name, @NonNull String value) {
            params.getExtras().put(name, value);
            return this;
        }

        /**
         * Flags are OR-combined with the earlier ones and are never cleared.
         */
        public Builder addFlags(int flags) {
            params.addFlags(flags);
            return this;
        }

        public ShareIntent buildChooser() {
            return buildChooser(null);
        }

        public ShareIntent buildChooser(String title) {
            return buildChooser(title, 0);
        }

        /**
         * Builds a chooser and adds the given Intent flags to it, e.g. FLAG_ACTIVITY_NEW_TASK.
         * @param flags - Intent flags.
         * @return share intent.
         */
        public ShareIntent buildChooser(int flags) {
            return buildChooser(null, flags);
        }

        /**
         * Builds a chooser and adds the given Intent flags to it, e.g. FLAG_ACTIVITY_NEW_TASK.
         * @param title - title.
         * @param flags - Intent flags.
         * @return share intent.
         */
        public ShareIntent buildChooser(String title, int flags) {
            // Flags given here go only on the chooser intent, while flags from addFlags stay on
            // the wrapped ACTION_SEND intent. A null title comes from the shorter overloads.
            Intent intent = Intent.createChooser(buildIntent(), title);
            intent.addFlags(flags);
            return new ShareIntent(intent, params);
        }

        /**
         * Unlike buildChooser, this stores the bare ACTION_SEND intent, so the system may open a
         * handler directly.
         */
        public ShareIntent build() {
            return new ShareIntent(buildIntent(), params);
        }

        public Builder setMimeType(String mimeType) {
            params.setMimeType(mimeType);
            return this;
        }

        public Builder setStream(Uri stream) {
            params.setStream(stream);
            return this;
        }

        public Builder setSubject(String subject) {
            params.setSubject(subject);
            return this;
        }

        public Builder setText(CharSequence text) {
            params.setText(text);
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class ShareParams {
        public CharSequence text;
        public String subject;
        public String mimeType;
        public Uri stream;
        /**
         * Starts as an empty HashMap; buildIntent iterates it, so it must not be set to null
         * through the public field.
         */
        public Map<String, String> extras;
        public int flags;

        public ShareParams() {
            extras = new HashMap<>();
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public Uri getStream() {
            return stream;
        }

        public void setStream(Uri stream) {
            this.stream = stream;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public int getFlags() {
            return flags;
        }

        public void addFlags(int flags) {
            // Bitwise OR: adding 0x1 and then 0x4 leaves 0x5, and adding the same flag twice
            // changes nothing.
            this.flags = this.flags | flags;
        }
    }

    public final Intent intent;
    public final ShareParams params;

    public ShareIntent(@NonNull Intent intent, ShareParams params) {
        this.intent = intent;
        this.params = params;
    }

    /**
     * Starts activity if possible.
     * @return true if it was possible to start activity, false otherwise.
     */
    public boolean share(Context context) {
        // A null context gives false instead of an exception.
        if (context == null) {
            return false;
        }
        // startActivity throws ActivityNotFoundException when nothing can handle the intent, so
        // this check returns false instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // Started from a non-Activity context, Android requires FLAG_ACTIVITY_NEW_TASK, which
        // callers can add with buildChooser(int).
        context.startActivity(intent);
        return true;
    }

    /**
     * @return intent built by <code>ShareIntent</code>'s builder.
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * These getters read the shared ShareParams, not the built intent.
     */
    public String getMimeType() {
        return params.getMimeType();
    }

    public Uri getStream() {
        return params.getStream();
    }

    public String getSubject() {
        return params.getSubject();
    }

    public CharSequence getText() {
        return params.getText();
    }
}
