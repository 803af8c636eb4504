package host;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A home screen holds each widget's view in an AppWidgetHostView, sized to its cell: only there do a
 * widget's list rows (RemoteViews.setRemoteAdapter) apply. Robolectric's widget manager keeps the view
 * without that host and without a size, so the rows never show; here each update lands in a host view
 * laid out at the screen's width. Set for every test in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class ShadowAppWidgetManager extends org.robolectric.shadows.ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        host(getViewFor(appWidgetId));
        super.updateAppWidget(appWidgetId, views);
        View view = getViewFor(appWidgetId);
        host(view);
        if (view != null) {
            DisplayMetrics screen = view.getResources().getDisplayMetrics();
            View cell = (View) view.getParent();
            cell.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels / 2, View.MeasureSpec.EXACTLY));
            cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
        }
    }

    private static void host(View view) {
        if (view != null && view.getParent() == null) {
            new AppWidgetHostView(view.getContext()).addView(view);
        }
    }
}
