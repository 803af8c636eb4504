/*
 * Callback receiving the non-null id of a clicked topic collection.
 */
package com.zennezo.ui.fragment.dialogs;

import androidx.annotation.NonNull;

public interface OnTopicCollectionItemClickListener {

    void onTopicCollectionItemClick(@NonNull String topicCollectionId);
}
