/*
 * Declares binding to a non-null View, an ad-shown callback, and destroy.
 */
package app.tracking4;

import android.view.View;

import androidx.annotation.NonNull;

public interface AdViewHandler {
	void bind(@NonNull View view);

	void onAdShown();

	void destroy();
}
