/*
 * Sets up a carousel variant that uses its own card padding, turns off scroll-reach tracking and
 * shares horizontal drags with the scrolling parent. An item touch listener only observes each
 * touch. It uses the carousel's ability to scroll right and the direction of finger movement to
 * decide whether the parent may take over the gesture.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.qualalia.view.R;

public class VideoCarouselViewHolder2 extends VideoCarouselViewHolder {

	public VideoCarouselViewHolder2(@NonNull View itemView,
	                               @StringRes int titleRes,
	                                @Nullable WeekByWeekBuilder.Callback callback) {
		super(itemView, titleRes, callback, false);
		initTouchListener();
	}

	@Override
	public int getVideosCarouselCardPadding() {
		return R.dimen.videos_carousel_card_padding_2;
	}

	public final void initTouchListener() {
		getRecyclerView().addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
					// A one-element array, so the listener can keep the previous event's x
					// coordinate between calls.
					float[] mLastX = new float[] {0f};
					@Override
					public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
						final float currentX = e.getX();
						boolean disallowIntercept;
						// A move is kept for the carousel while it can still scroll forward.
						// Otherwise the parent is blocked only when x grew since the last event,
						// for example when it went from 100 to 120.
						if (rv.canScrollHorizontally(2)
								&& e.getAction() == MotionEvent.ACTION_MOVE) {
							// Still can scroll forward while dragging
							disallowIntercept = true;
						} else {
							// If the finger moves to the right, disallow the intercept.
							disallowIntercept = currentX > mLastX[0];
						}
						rv.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
						mLastX[0] = currentX;
						// Returning false leaves normal RecyclerView handling of the event in
						// place.
						return false;
					}

					@Override
					public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

					}

					@Override
					public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

					}
				}
		);
	}
}
