/*
 * AdViewHandler whose three methods do nothing; only bind is final, so subclasses may override
 * onAdShown and destroy.
 */
package app.tracking4;

import android.view.View;

import androidx.annotation.NonNull;

public class NoOpAdViewHandler implements AdViewHandler {
	@Override
	public final void bind(@NonNull View view) {}

	@Override
	public void onAdShown() {}

	@Override
	public void destroy() {}
}
