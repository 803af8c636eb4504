/*
 * Watches fragments passed to a, and when one is the page at the holder's current ViewPager2
 * position, stores its trackable form as the holder's content delegate.
 */
package app.tracking4;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.t0;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lansano.otpublishers.headless.UI.TVUI.datautils.a_2;

public final class PagerFragmentListener implements t0 {
	public final a_2 holder;

	public PagerFragmentListener(@NonNull a_2 holder) {
		this.holder = holder;
	}

	/**
	 * The expected tag is 'f' followed by the adapter's item id for the current item, so item id 7
	 * gives "f7"; with no adapter nothing changes.
	 */
	@Override
	public final void a(@NonNull Fragment fragment) {
		final a_2 h = this.holder;
		RecyclerView.Adapter adapter = ((ViewPager2) h.b).getAdapter();
		if (adapter != null) {
			StringBuilder sb = new StringBuilder();
			sb.append('f');
			sb.append(adapter.getItemId(((ViewPager2) h.b).getCurrentItem()));
			if (sb.toString().equals(fragment.getTag())) {
				ContentItem item = TrackingHelper.toScreenTrackable(fragment);
				((NullSafeContentItem) h.d).delegate = item;
			}
		}
	}
}
