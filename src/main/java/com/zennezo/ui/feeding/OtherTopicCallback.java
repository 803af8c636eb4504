package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

// An interface to support other topics click.
public interface OtherTopicCallback {
    /// Opens another topic
    void onOtherTopicClicked(@NonNull String topic);
}
