/*
 * Base for a paged list fragment built on a RecyclerView. onCreateView inflates the layout and
 * finds the list and progress views. onViewCreated then creates the adapter, restores a
 * FeedPageCache from AppCache under getCacheKey, and wires the layout manager, decorations,
 * paginator and FragmentLoaderCallbacks. onSaveInstanceState writes the page number and the cache
 * back. Pages load through loader id 159, started by startLoader or restartPagination, and results
 * reach the adapter through onPageLoaded. Load errors become snackbars stored per page; one is
 * shown at a time while the menu is visible, and setMenuVisibility shows or clears them when
 * visibility flips.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.zennezo.R;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.CodedResult;
import com.zennezo.utils.Outcome;

import java.util.Collections;

import app.dialog.ClickActionDispatcher;
import app.decor.HeaderBackgroundDecoration;
import app.decor.SpacingDecoration;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.community2.FragmentLoaderCallbacks;
import app.feed.ui.StatusViews;

public abstract class SnackbarListFragment<Data extends Parcelable,
		Adapter extends RecyclerView.Adapter & SelectionListener>
		extends ActionBaseFragment {
	/** Error snackbars keyed by page number */
	public final SparseArrayCompat<ImpressionEntry> snackbars = new SparseArrayCompat<>();
	public RecyclerView recyclerView;
	public View progressView;
	public Adapter adapter;
	public LinearLayoutManager layoutManager;
	/**
	 * Created in onViewCreated; its page field is saved in onSaveInstanceState and reset to 1 by
	 * restartPagination.
	 */
	public EndlessScrollHelper paginator;
	/**
	 * Callbacks passed to the loader manager for id 159; null until onViewCreated, so startLoader
	 * must not run before it.
	 */
	public FragmentLoaderCallbacks refreshHelper;

	/**
	 * True if any stored bar is shown or queued; null values are skipped and an empty array gives
	 * false.
	 */
	public static boolean hasShownSnackbar(SparseArrayCompat<ImpressionEntry> snackbars) {
		final int oldest = snackbars.size() - 1;
		for (int i = oldest; i >= 0; --i) {
			ImpressionEntry entry = snackbars.valueAt(i);
			if (entry != null && entry.bar.isShownOrQueued()) {
				return true;
			}
		}
		return false;
	}

	public abstract String getCacheKey();

	/**
	 * The default null gives error snackbars no anchor view.
	 */
	public View getAnchorView() {
		return null;
	}

	public View getListView() {
		return recyclerView;
	}

	public abstract boolean isItemSelectable(int position);

	public abstract Loader createLoader(Bundle args);

	public int getLayoutId() {
		return R.layout.list;
	}

	/**
	 * Default decorations: header backgrounds plus spacing created with both extra arguments 0.
	 */
	public void decorateRecyclerView(@NonNull RecyclerView recyclerView) {
		Context context = recyclerView.getContext();
		recyclerView.addItemDecoration(new HeaderBackgroundDecoration(context));
		recyclerView.addItemDecoration(new SpacingDecoration(context, 0, 0));
	}

	public EndlessScrollHelper createPaginator(
			@NonNull RecyclerView recyclerView, @Nullable View progressView,
			@NonNull LinearDuration multiTypeDelegate) {
		return EndlessScrollHelper.attachWithLoader(
				recyclerView, progressView, multiTypeDelegate);
	}

	/**
	 * By default the cached pages simply become the adapter's selection; savedInstanceState is not
	 * read here.
	 */
	public void restoreCachedData(@NonNull Adapter adapter,
			@NonNull FeedPageCache data, @Nullable Bundle savedInstanceState) {
		adapter.setSelected(data);
	}

	public void onAdapterAttached(@NonNull Adapter adapter) {

	}

	public abstract Adapter createAdapter(@NonNull Context context);

	/**
	 * Hands a loaded page to the adapter, clearing its items first when the
	 * page is not next to the cached ones.
	 * @param adapter data adapter
	 * @param loader affected loader
	 * @param result loader's result
	 * @param pageResult page data
	 */
	public void onPageLoaded(
			@NonNull Adapter adapter, @NonNull Loader loader,
			@NonNull Outcome result, @Nullable FeedPage pageResult) {
		// A null page skips the clearing check but is still passed to setDetails below.
		if (pageResult != null) {
			SelectionListener selectionListener = adapter;
			FeedPageCache cache = selectionListener.getSelected();
			// With no cached pages there are no bounds to compare against, so nothing is cleared.
			if (cache.pages.size() > 0) {
				final int pageNumber = pageResult.pageNumber;
				final int firstPage = cache.getFirstPageNumber() - 1;
				final int lastPage = cache.getLastPageNumber() + 1;
				// Pages adjacent to the cached range are kept. For example, with cached pages 3..5
				// the bounds are 2 and 6, so page 6 keeps the items and page 7 clears them first.
				if (pageNumber < firstPage || pageNumber > lastPage) {
					selectionListener.setItems(Collections.emptyList());
				}
			}
		}

		adapter.setDetails(pageResult);
	}

	/**
	 * The page loader is destroyed before the paginator is reset to page 1, so the old loader with
	 * id 159 is gone when the reload starts.
	 */
	public final void restartPagination() {
		NavigationUtils.destroyLoader(
				loader2.LoaderManager.getInstance(this), 159);
		paginator.page = 1;
		paginator.loadCurrentPage();
	}

	/**
	 * Each page has at most one error snackbar; an older one for the same page is dismissed and
	 * removed first.
	 */
	public final void showErrorSnackbar(int pageNumber, final Outcome result) {
		dismissSnackbar(pageNumber);
		String message = result.getMessage();
		CustomSnackbar snackbar;
		int statusCode;
		// A CodedResult gets a snackbar whose action goes to a ClickActionDispatcher with code 9,
		// and its own status code is kept; other results get a plain snackbar and status 1.
		if (result instanceof CodedResult) {
			snackbar = StatusViews.createActionSnackbar(
					getListView(), message,
					Snackbar.LENGTH_INDEFINITE, 1,
					2132019055,
					new ClickActionDispatcher(this, 9)
			);
			statusCode = ((CodedResult) result).statusCode;
		} else {
			snackbar = StatusViews.createSnackbar(
					getListView(), message,
					Snackbar.LENGTH_INDEFINITE, 1);
			statusCode = 1;
		}

		snackbar.setAnchorView(getAnchorView());
		ImpressionEntry entry = new ImpressionEntry(
				snackbar, pageNumber, statusCode);
		// The bar is shown at once only while the menu is visible and no other stored bar is
		// showing. Otherwise it waits in the array for setMenuVisibility. The old entry for this
		// page was already removed, so it does not block the new one.
		if (isMenuVisible()) {
			if (!hasShownSnackbar(snackbars)) {
				snackbar.show();
			}
		}

		// Stored even when not shown, so setMenuVisibility and dismissSnackbar can still reach it.
		snackbars.put(pageNumber, entry);
	}

	/**
	 * The entry is removed whether or not its bar was showing; a page with no entry is a no-op.
	 */
	public final void dismissSnackbar(int pageNumber) {
		ImpressionEntry entry = snackbars.get(pageNumber);
		if (entry != null) {
			BaseTransientBottomBar<?> snackbar = entry.bar;
			if (snackbar.isShownOrQueued()) {
				snackbar.dismiss();
			}
			snackbars.remove(pageNumber);
		}
	}

	public final void startLoader(Bundle args) {
		// The page callbacks destroy a failed page loader through the same manager.
		loader2.LoaderManager loaderManager = loader2.LoaderManager.getInstance(this);
		// Id of the page loader
		int id = 159;
		// initLoader is used while the adapter holds no pages, restartLoader once it holds some.
		if (adapter.getSelected().pages.size() == 0) {
			loaderManager.initLoader(id, args, refreshHelper);
		} else {
			loaderManager.restartLoader(id, args, refreshHelper);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; the list and progress views are found by the framework ids
		// android.R.id.list and android.R.id.progress.
		View itemView = inflater.inflate(getLayoutId(), container, false);
		recyclerView = itemView.findViewById(android.R.id.list);
		progressView = itemView.findViewById(android.R.id.progress);
		return itemView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the paginator and recycler view set up in onViewCreated.
		paginator.detach(recyclerView);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EndlessScrollHelper.LAST_PAGE_KEY, paginator.page);
		// The adapter's page cache goes to AppCache under the same key that onViewCreated reads it
		// from.
		AppCache.getInstance().put(getCacheKey(), adapter.getSelected());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context context = getContext();

		// A new adapter is created each time the view is created, then refilled from the cache if
		// one exists.
		Adapter adapter = this.adapter = createAdapter(context);

		onAdapterAttached(adapter);

		FeedPageCache data = (FeedPageCache) AppCache.getInstance()
				.get(getCacheKey());
		// With no cached data the adapter stays as createAdapter returned it.
		if (data != null) {
			restoreCachedData(adapter, data, savedInstanceState);
		}
		RecyclerView recyclerView = this.recyclerView;
		LinearLayoutManager layoutManager = this.layoutManager =
				new LinearLayoutManager(context);
		layoutManager.setRecycleChildrenOnDetach(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		decorateRecyclerView(recyclerView);
		LinearDuration multiTypeDelegate = new LinearDuration(this, 1);
		paginator = createPaginator(
				recyclerView, progressView, multiTypeDelegate);
		// savedInstanceState may be null here on a fresh start.
		paginator.restoreState(savedInstanceState);
		refreshHelper = new FragmentLoaderCallbacks(
				this, this, adapter, 1);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		final SparseArrayCompat<ImpressionEntry> snackbars = this.snackbars;
		// Work happens only when "something is showing" differs from the new visibility. Visible
		// with nothing showing shows one bar, and hidden with something showing clears them all.
		// When both agree nothing changes, so stored unshown bars survive a hide.
		if (hasShownSnackbar(snackbars) ^ menuVisible) {
			final int oldest = snackbars.size() - 1;
			// Iterating downward keeps removeAt indices valid. Hiding removes every entry and
			// dismisses the visible ones. Showing shows only the first entry found, which stays
			// stored so that its page can dismiss it, then stops.
			for (int i = oldest; i >= 0; --i) {
				ImpressionEntry entry = snackbars.valueAt(i);
				if (entry != null) {
					BaseTransientBottomBar<?> snackbar = entry.bar;
					if (menuVisible) {
						if (!snackbar.isShownOrQueued()) {
							snackbar.show();
							break;
						}
					} else {
						snackbars.removeAt(i);
						if (snackbar.isShownOrQueued()) {
							snackbar.dismiss();
						}
					}
				}
			}
		}
	}
}
