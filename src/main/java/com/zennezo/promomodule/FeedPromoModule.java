package com.zennezo.promomodule;

import androidx.annotation.NonNull;

/**
 * Scheduled promo in the feed, shown as the widget with this id. The reader only builds it when the
 * id is non-empty.
 */
public class FeedPromoModule extends ScheduledModule {
    @NonNull
    public final String widgetId;

    public FeedPromoModule(@NonNull String widgetId) {
        this.widgetId = widgetId;
    }

    @NonNull
    public String getWidgetId() {
        return widgetId;
    }
}
