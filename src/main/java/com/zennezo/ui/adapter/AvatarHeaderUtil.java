/*
 * Keeps the chosen avatar URI and its kind (none, uploaded or default) for a header view holder,
 * saves and restores both through a Bundle, and rebinds the holder after each change. The holder
 * gets the URI only for uploaded avatars; a default avatar and no avatar both bind null.
 */
package com.zennezo.ui.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.ui.adapter.viewholder.AvatarUpdateHeaderViewHolder;

/**
 * Common logic that binds to {@link AvatarUpdateHeaderViewHolder}.
 */
public class AvatarHeaderUtil {
    public final AvatarUpdateHeaderViewHolder viewHolder;

    public AvatarType avatarType = AvatarType.NONE;
    public String selectedAvatar;

    public AvatarHeaderUtil(AvatarUpdateHeaderViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            selectedAvatar = savedInstanceState.getString("AVATAR_URI");
            final String avatarTypeRaw = savedInstanceState.getString("AVATAR_TYPE");
            if (!TextUtils.isEmpty(avatarTypeRaw)) {
                // A stored name that is not a valid constant leaves the type unchanged, which is
                // NONE on a fresh instance.
                try {
                    avatarType = AvatarType.valueOf(avatarTypeRaw);
                } catch (Exception ex) {
                    // NOP
                }
            }
        }
        // Binds even when no state was saved, so the holder is set up in either case.
        bindAvatar();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("AVATAR_URI", selectedAvatar);
        // A name is always written; a fresh instance saves NONE.
        outState.putString("AVATAR_TYPE", avatarType.name());
    }

    public void setDefaultAvatar(String avatarUri) {
        selectedAvatar = avatarUri;
        avatarType = AvatarType.DEFAULT;
        // The default URI is stored, but bindAvatar binds null because only uploaded avatars are
        // passed to the holder.
        bindAvatar();
    }

    public void setUploadedAvatar(String uri) {
        selectedAvatar = uri;
        avatarType = AvatarType.UPLOADED;
        // Binds the URI directly, and then bindAvatar binds it again now that the type is
        // uploaded.
        viewHolder.bindView(uri);
        bindAvatar();
    }

    public final void bindAvatar() {
        viewHolder.bindView(hasUploadedAvatar() ? selectedAvatar : null);
    }

    public String getSelectedAvatar() {
        return selectedAvatar;
    }

    public boolean hasAvatar() {
        // True for any stored URI, whether it is a default or an uploaded avatar.
        return !TextUtils.isEmpty(selectedAvatar);
    }

    public boolean hasUploadedAvatar() {
        return avatarType == AvatarType.UPLOADED;
    }

    public enum AvatarType {
        NONE,
        UPLOADED,
        DEFAULT
    }
}
