package com.lansano.otpublishers.headless.UI.TVUI.datautils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.tracking4.NullSafeContentItem;
import app.tracking4.PagerFragmentListener;
import app.tracking4.TrackingHelper;

/**
 * Keeps a tabbed screen's content item (d) pointed at the page its pager (b) shows, so the screen
 * is tracked as its current tab: on each page change, and when the current page's fragment
 * attaches to the pages' fragment manager (c) later than the change. a is set while attached; e
 * is the page callback, which the screens unregister when their view goes (TabbedFragment,
 * ToolsFragment2).
 */
public final class a_2 {

    public boolean a;
    public final Object b;
    public final Object c;
    public final Object d;
    public Object e;

    public a_2(@NonNull ViewPager2 pager, @NonNull FragmentManager fragmentManager,
            @NonNull NullSafeContentItem content) {
        this.b = pager;
        this.c = fragmentManager;
        this.d = content;
    }

    /**
     * Attaches once; a second call while attached does nothing.
     */
    public final void f() {
        if (a) {
            return;
        }
        a = true;
        final ViewPager2 pager = (ViewPager2) b;
        final FragmentManager fragmentManager = (FragmentManager) c;
        final PagerFragmentListener attachListener = new PagerFragmentListener(this);
        // A page fragment that attaches after its page was selected is caught here, while the
        // pager is in the window and until the screen detaches the helper.
        final FragmentOnAttachListener onAttach = (manager, fragment) -> {
            if (a) {
                attachListener.a(fragment);
            }
        };
        fragmentManager.addFragmentOnAttachListener(onAttach);
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                fragmentManager.removeFragmentOnAttachListener(onAttach);
                fragmentManager.addFragmentOnAttachListener(onAttach);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                fragmentManager.removeFragmentOnAttachListener(onAttach);
            }
        });
        ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                RecyclerView.Adapter<?> adapter = pager.getAdapter();
                if (adapter == null || !a) {
                    return;
                }
                // The fragment pager tags each page "f" plus its item id.
                Fragment page = fragmentManager.findFragmentByTag("f" + adapter.getItemId(position));
                if (page != null) {
                    ((NullSafeContentItem) d).delegate = TrackingHelper.toScreenTrackable(page);
                }
            }
        };
        e = callback;
        pager.registerOnPageChangeCallback(callback);
    }
}
