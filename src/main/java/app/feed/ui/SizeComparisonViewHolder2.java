/*
 * Row of a size-comparison category list that shows a category with a check box and a details
 * button. It acts on the fragment it gets through the FeedingDispatcher target. Tapping an
 * unchecked box selects the category: it saves the choice to the account, refreshes widgets,
 * refilters the fragment's adapter and sends two tracking events. For a looping adapter whose size
 * changed, it also scrolls to the category. Without an account the tap starts a request instead.
 * The details button opens PregnancyWeekDetailsActivity for the current week and category.
 */
package app.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.ActiveItemScrollHelper;
import com.zennezo.ui.PregnancyWeekDetailsActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.fragment.BabySizeComparisonLegacyFragment;
import com.zennezo.ui.fragment.SizeComparisonCategoryFragment;
import com.zennezo.widget.FeedAppVerticalWidget;
import com.zennezo.widget.FeedAppWidget;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.adapter2.FoodListAdapter;
import app.consent.util.IntentActions;
import models.Item;
import models.Tag;
import app.imageloader.ImageLoader;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.HashMap;
import java.util.Map;

public final class SizeComparisonViewHolder2 extends RecyclerView.ViewHolder
		implements View.OnClickListener {
	public final FeedingDispatcher listener;
	public final View container;
	public TextBinder textHelper;
	public final TextView subtitleView;
	public final TextView titleView;
	public final ImageView icon;
	public final ImageLoader imageLoader;
	public final AppCompatCheckedTextView checkBox;
	public Item item;
	public Tag itemDetails;

	public SizeComparisonViewHolder2(View view, ImageLoader imageLoader, FeedingDispatcher listener) {
		super(view);

		this.imageLoader = imageLoader;
		this.listener = listener;

		checkBox = view.findViewById(2131429446);
		titleView = view.findViewById(2131429373);
		subtitleView = view.findViewById(2131428012);
		container = view.findViewById(R.id.button_container);
		icon = view.findViewById(android.R.id.icon);

		checkBox.setOnClickListener(this);
		container.setOnClickListener(this);

		if (titleView != null) {
			textHelper = new TextBinder(titleView, 3, imageLoader);
		}

		// Bottom margin proportional to the icon size
		ViewGroup.LayoutParams lp = icon.getLayoutParams();
		// The margin is the larger icon side times 0.29999995, halved and rounded up. For example,
		// a 100 by 80 icon gives ceil(29.999995 / 2) = 15. Without a positive width or height no
		// margin is set.
		int overlap = lp.width > 0 || lp.height > 0 ?
				(int) Math.ceil(((float) Math.max(lp.width, lp.height)
						* 0.29999995F) / 2)
				: 0;

		if (overlap > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.bottomMargin = overlap;
			icon.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		final FeedingDispatcher listener = this.listener;

		if (viewId == android.R.id.icon || viewId == 2131429446) {
			if (listener != null && item != null) {
				// A tap on a box that is already checked does nothing.
				if (!checkBox.isChecked()) {
					Item item = this.item;
					// listener.target must be a BabySizeComparisonLegacyFragment, or this cast
					// throws.
					BabySizeComparisonLegacyFragment fragment = (BabySizeComparisonLegacyFragment) listener.getTarget();
					if (fragment.getCurrentRequest().hasAccount()) {
						String type = item.id;
						// Reselecting the current category also does nothing, so the account
						// write, widget update and events run only on a real change.
						if (!TextUtils.equals(fragment.getSelectedCategoryType(), type)) {
							Context context = fragment.requireContext();
							app.account.AccountStore accountHelper = AccountHelper.getInstance(context);
							accountHelper.setUserData(fragment.getCurrentRequest().account, "ubs_type", type);
							accountHelper.sendAccountChanged(3, null);
							FeedAppWidget.updateWidgets(context);
							fragment.setSelectedCategoryType(type);
							// The item counts before and after refiltering decide whether the list
							// must be repositioned. filterItems runs only when the adapter's
							// category differs.
							int sizeBefore = fragment.adapter.items.size();
							FoodListAdapter adapter = fragment.adapter;
							if (!TextUtils.equals(adapter.category, type)) {
								adapter.category = type;
								adapter.filterItems();
							}
							int sizeAfter = fragment.adapter.items.size();
							fragment.updateCategoryHint();
							String trackingValue = TrackingHelper.sanitizeEventName(type);
							TrackingManager tracker = fragment.getTracker();
							tracker.dispatchEvent(null, "Size_comparison_select_" + type,
									tracker.buildScreenParams("My_pregnancy", "Size_comparison"));
							// A simple link-click event goes to Snowplow with the type passed
							// through sanitizeEventName. It also carries context built from the
							// fragment's action.
							HashMap<String, String> params = TrackingManager.buildSimpleLinkClickParams(
									"TRACKING_ID_PLACEHOLDER", trackingValue, "category_selected", "native",
									"size_comparison");
							Map<String, String> contexts = TrackingManager.buildSourceContextParams(fragment.getAction2());
							params.put("Link_click_subtype", "link_click_simple");
							tracker.sendSnowplowEvent("snowplow_link_click", params, contexts);
							FoodListAdapter currentAdapter = fragment.adapter;
							if (currentAdapter.infiniteScroll && sizeBefore != sizeAfter) {
								// Any negative index skips the scroll.
								int position = BabySizeComparisonLegacyFragment.indexOfCategory(currentAdapter, type);
								if (position > -1) {
									FoodListAdapter loopedAdapter = fragment.adapter;
									if (loopedAdapter.infiniteScroll) {
										// Map the position into the middle of the looping list
										int middle = loopedAdapter.getItemCount() >> 1;
										// The result keeps the category's index modulo the item
										// count but lies near the middle of the list. For example,
										// with 1000 rows, 7 items and index 3, middle 500 gives
										// 500 - (500 % 7 - 3) = 500.
										position = middle - ((loopedAdapter.infiniteScroll
												? middle % loopedAdapter.items.size() : middle) - position);
									}
									ActiveItemScrollHelper carousel = fragment.getScrollListener();
									carousel.snapHelper.setPinnedPosition(position);
									RecyclerView recyclerView = carousel.recyclerView;
									recyclerView.scrollToPosition(position);
									recyclerView.smoothScrollBy(1, 0);
								}
							}
						}
					} else {
						fragment.executeRequest(0, 0, Bundle.EMPTY);
					}
				}
			}
		} else if (viewId == R.id.button_container) {
			Item item = this.item;
			// Disabled items ignore the details button.
			if (item != null && listener != null && item.enabled) {
				BabySizeComparisonLegacyFragment fragment = (BabySizeComparisonLegacyFragment) listener.getTarget();
				TrackingManager tracker = fragment.getTracker();
				tracker.dispatchEvent(null, "Size_comparison_view_all",
						tracker.buildScreenParams("My_pregnancy", "Size_comparison"));
				Intent intent = new Intent(v.getContext(), PregnancyWeekDetailsActivity.class);
				Bundle extras = new Bundle();
				int week = fragment.getStageIndex();
				Bundle arguments = new Bundle();
				String type = item.id;
				arguments.putInt(IntentActions.EXTRA_WEEK, week);
				arguments.putString(SizeComparisonCategoryFragment.BABY_SIZE_CATEGORY_KEY, type);
				// Week and category travel in the nested arguments bundle. The outer extras carry
				// the transition data built from them and the item title.
				PregnancyWeekDetailsActivity.putTransitionData(extras, week, 5, item.title, 1.0F, arguments);
				intent.putExtras(extras);
				fragment.startActivity(intent);
			}
		}
	}
}
