/*
 * Shows the baby-science points for one pregnancy week in a vertical list under a collapsing app
 * bar. Two custom decorations draw a divider above each row and a white ring around each dot icon.
 * onCreate reads the arguments written by prepareArgs, and they feed the adapter, page tracking
 * and the activity result. On back, finishWithResult removes those decorations, sets RESULT_OK
 * with the week and finishes the activity after its transition.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.tracking.NativeArticleTrackingData;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.adapter.BabyScienceAdapter;
import com.zennezo.ui.adapter.viewholder.BabyDotViewHolder;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.BundleUtils;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the baby science dot details in a scrollable list.
 *
 * @see BabyDotViewHolder
 */
public class BabyScienceDetailsFragment extends BaseAccountFragment implements ActionBarCreator {
    public static final String TAG = FragmentUtils.getTag(BabyScienceDetailsFragment.class);
    public static final String DATA_KEY = TAG + ".DATA";
    public static final String TRACKING_DATA_KEY = TAG + ".TRACKING_DATA";

    public ChildToolbarHandler toolbarHandler;
    public NativeArticleTrackingData trackingData;
    public PregnancyWeekSummary.InteractivePoint[] interactivePoints;
    public RecyclerView recyclerView;
    public AppBarLayout appBarLayout;
    public ToolbarPainter toolbarPainter;
    public int weekOfPregnancy;
    /**
     * Only the decorations in this list are removed on finish. MaxWidthDecoration is added outside
     * it and stays.
     */
    public List<RecyclerView.ItemDecoration> itemDecorations = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are expected to come from prepareArgs. If the week is missing it reads as
        // 0, and missing points or tracking data read as null.
        Bundle args = getArguments();
        interactivePoints = BundleUtils.getParcelableArray(args, DATA_KEY, PregnancyWeekSummary.InteractivePoint[].class);
        trackingData = args.getParcelable(TRACKING_DATA_KEY);
        weekOfPregnancy = args.getInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_science, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbarHandler.attachToolbar(toolbar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the painter added in onViewCreated, so the app bar does not outlive the view
        // while still holding it.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter);
    }

    @Override
    public void onTrackPage() {
        TrackingManager2 trackingManager = getTrackingManager();
        // The content stage is built from weekOfPregnancy alone. trackingData is dereferenced
        // without a check, which isTrackPageAllowed guards by refusing page tracking when it is
        // null.
        trackingManager.trackScreenBabyScience(requireActivity(), getTrackingSection(),
                getTrackingScreen(), trackingData.getPageId(),
                AdManager.buildContentStagePregnancyNoTrimester(weekOfPregnancy));
        trackingManager.trackBabyScienceContentView(getTrackingSection(), getTrackingScreen(),
                trackingData);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The collapsed-state navigation icon color comes from the toolbar's theme
        // (textColorSecondary), and the painter is also given the neutral1_5 color.
        int navigationIconColor = UIUtils.getThemedAttributeColor(toolbar.getContext(),
                android.R.attr.textColorSecondary);
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout,
                toolbar, navigationIconColor, UIUtils.getColor(context, R.color.neutral1_5));
        // We need to hide title by default, since header has own title
        toolbarPainter.setTitleVisibilityChangeEnabled(false);

        appBarLayout = view.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(toolbarPainter);

        TextView titleView = view.findViewById(R.id.action_bar_header_title);
        titleView.setText(R.string.title_activity_baby_science);

        // The list uses the platform id android.R.id.list from the fragment_baby_science layout.
        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new BabyScienceAdapter(context, interactivePoints));
        recyclerView.addItemDecoration(new MaxWidthDecoration(view.getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width)));
        // The two custom decorations are kept in itemDecorations so finishWithResult can remove
        // them before the exit transition.
        itemDecorations.add(new DividerDecoration(requireContext()));
        itemDecorations.add(new DotBorderDecoration(requireContext()));
        for (RecyclerView.ItemDecoration itemDecoration : itemDecorations) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A swipe event is sent each time scrolling comes to rest, so one drag or fling
                // that settles gives one event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getTrackingManager().trackBabyScienceSwipe();
                }
            }
        });

        // finishWithResult always returns true, so every back press is routed through it.
        addOnBackPressedCallback(() -> finishWithResult());
    }

    @Override
    public @Nullable
    String getTrackingScreen() {
        return "Baby_science";
    }

    @Override
    public @Nullable
    String getTrackingSection() {
        return "My_pregnancy";
    }

    @Override
    public boolean isTrackingAllowed() {
        // The decision is delegated to TrackingManager2 with the argument tracking data, which may
        // be null.
        return TrackingManager2.isTrackingAllowed(trackingData);
    }

    @Override
    public boolean isTrackPageAllowed() {
        // Adds the null check that onTrackPage relies on before it reads the page id.
        return super.isTrackPageAllowed() && trackingData != null;
    }

    private boolean finishWithResult() {
        // Remove the decorations before the finish transition starts
        for (RecyclerView.ItemDecoration itemDecoration : itemDecorations) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        Activity activity = requireActivity();
        // The caller gets the same week it passed in, under EXTRA_WEEK_OF_PREGNANCY.
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, weekOfPregnancy));
        // ActivityCompat runs the activity's exit transition where the platform supports it and
        // otherwise just finishes.
        ActivityCompat.finishAfterTransition(activity);
        return true;
    }

    /**
     * Helper method to pack arguments into {@link Bundle}
     *
     * @param outArgs           result bundle
     * @param weekOfPregnancy   corresponding week of pregnancy
     * @param interactivePoints dots to display
     * @param trackingData      data object used for analytic events
     */
    public static void prepareArgs(@NonNull Bundle outArgs, int weekOfPregnancy,
                                   @NonNull PregnancyWeekSummary.InteractivePoint[] interactivePoints,
                                   @NonNull NativeArticleTrackingData trackingData) {
        // The keys written here are the ones onCreate reads back. Week, points and tracking data
        // must stay in step on both sides.
        outArgs.putInt(ZenneZoConfig.Intent.EXTRA_WEEK_OF_PREGNANCY, weekOfPregnancy);
        outArgs.putParcelableArray(DATA_KEY, interactivePoints);
        outArgs.putParcelable(TRACKING_DATA_KEY, trackingData);
    }

    /**
     * Draws one horizontal line across the top of each attached row, inset by the row's start and
     * end padding. The line is centred half a stroke below the top, so the full stroke lies inside
     * the row. For example, a 2 px stroke on a row with top 100 gives y = 101, covering 100 to
     * 102.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {
        public final Paint paint = new Paint();
        public final float halfStrokeWidth;

        public DividerDecoration(Context context) {
            paint.setColor(UIUtils.getColor(context, R.color.divider_color5));
            float strokeWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.list_divider_height);
            paint.setStrokeWidth(strokeWidth);
            halfStrokeWidth = strokeWidth / 2;
        }

        @Override
        public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int childCount = parent.getChildCount();

            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    // Adding translationY and translationX makes the line follow rows while they
                    // are animating.
                    final float y = child.getTop() + child.getTranslationY() + halfStrokeWidth;
                    final float decorStartX = child.getLeft() + child.getPaddingStart() +
                            child.getTranslationX();
                    final float decorEndX = child.getRight() - child.getPaddingEnd() +
                            child.getTranslationX();
                    c.drawLine(decorStartX, y, decorEndX, y, paint);
                }
            }
        }
    }

    /**
     * For each row held by a BabyDotViewHolder it draws a white outline circle centred on the
     * icon. The radius is half the icon's height, and because a stroke is centred on the path the
     * ring straddles the icon's edge.
     */
    public static class DotBorderDecoration extends RecyclerView.ItemDecoration {
        public final Paint paint = new Paint();

        public DotBorderDecoration(Context context) {
            paint.setColor(Color.WHITE);
            float strokeWidth = context.getResources()
                    .getDimension(R.dimen.my_pregnancy_tracker_icon_border_width);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int childCount = parent.getChildCount();

            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                    if (holder instanceof BabyDotViewHolder) {
                        final View v = ((BabyDotViewHolder) holder).getIconView();
                        // The icon's left and top are relative to its parent. Adding the row's
                        // position gives RecyclerView coordinates only when the icon sits directly
                        // in the item view. For example, row left 0, icon left 16 and width 40
                        // give x = 0 + 16 + 20 = 36.
                        float x = child.getLeft() + v.getLeft() + v.getTranslationX() +
                                v.getWidth() / 2f;
                        float y = child.getTop() + v.getTop() + v.getTranslationY() +
                                v.getHeight() / 2f;
                        float radius = v.getHeight() / 2f;
                        c.drawCircle(x, y, radius, paint);
                    }
                }
            }
        }
    }
}
