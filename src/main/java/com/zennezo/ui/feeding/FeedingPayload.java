/*
 * A Parcelable value that can apply itself to any target object.
 */
package com.zennezo.ui.feeding;

import android.os.Parcelable;

public interface FeedingPayload extends Parcelable {
	void apply(Object target);
}
