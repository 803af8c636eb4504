/*
 * Builds link click events for taps on recommended products shown as a product roundup or a
 * carousel. isSupported always returns true, so create yields an event for any input. The event
 * data holds an element id built from the display format and the two positions, plus the element
 * content and the target URL. The contexts are a source context built from the payload and product
 * extras, then the user context.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.extras.RecommendedProductExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interaction pixel tracking (i.e. Tap/Clicks on product links)
 */
public class ProductRoundupTapEventCreator extends LazyEventCreator<RecommendedProductExtras> {

	@Override
	@NonNull
	public String eventSchema() {
		return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
	}

	@NonNull
	@Override
	public List<ContextProvider<RecommendedProductExtras>> contextProviders() {
		List<ContextProvider<RecommendedProductExtras>> contextProviders = new ArrayList<>(2);
		contextProviders.add(new SourceContextProvider<>(this::sourcePayload));
		ContextProvider userContext = SnowplowTracker.getUserContext();
		contextProviders.add(userContext);
		return contextProviders;
	}

	@NonNull
	public final Map<String, Object> sourcePayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable RecommendedProductExtras extras) {
		Map<String, Object> data = new HashMap<>();
		if (extras != null) {
			final String internalSubSource;
			// When extras are present, "Product_displayformat" must be in the payload, since a
			// switch on a null String throws NullPointerException.
			final String productDisplayFormat = payload.get("Product_displayformat");
			final String subcategory = TrackingManager2Helper.prepareSnowplowTrackingValue(extras.getSubcategory());
			// Example: "Product_roundup" with sanitized subcategory "toys" gives
			// "product_roundup_toys"; other formats give a null subsource, which is still passed
			// to the sanitizer below.
			switch(productDisplayFormat) {
				case "Product_roundup":
					internalSubSource = String.format(Locale.US, "product_roundup_%1$s", subcategory);
					break;
				case "Carousel":
					internalSubSource = String.format(Locale.US, "product_carousel_%1$s", subcategory);
					break;
				default:
					internalSubSource = null;
			}
			// Sanitize sub_source value
			data.put("internal_subsource", TrackingManager2Helper.prepareSnowplowTrackingValue(internalSubSource));
			data.put("internal_section", TrackingManager2Helper.prepareSnowplowTrackingValue(extras.getCategory()));
			data.put("internal_page_type", TrackingManager2Helper.prepareSnowplowTrackingValue(extras.getTemplate()));
		}
		// Set even when extras are null, so these two keys are always present.
		data.put("internal_tactic", TrackingManager2Helper.prepareSnowplowTrackingValue(payload.get("Product_name")));
		data.put("internal_page_id", TrackingManager2Helper.prepareSnowplowTrackingValue(payload.get("PageID")));
		return data;
	}

	@Override
	@Nullable
	public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable RecommendedProductExtras extras) {
		Map<String, Object> result = new HashMap<>();
		if (extras != null) {
			final String productDisplayFormat = payload.get("Product_displayformat");
			final int cmsPosition = extras.getCmsPosition();
			final int displayPosition = extras.getDisplayPosition();
			String internalSnowplowElementId = null;
			// Example: CMS position 3 and display position 1 give "roundup_product_3_1" for a
			// roundup or "roundup_carousel_3_1" for a carousel; any other format leaves elementId
			// null, but the key is still put.
			switch (productDisplayFormat) {
				case "Product_roundup":
					internalSnowplowElementId = String.format(
						Locale.US,
						"roundup_product_%1$s_%2$s", cmsPosition, displayPosition);
					break;
				case "Carousel":
					internalSnowplowElementId = String.format(
						Locale.US,
						"roundup_carousel_%1$s_%2$s", cmsPosition, displayPosition);
					break;
			}
			result.put("elementId", internalSnowplowElementId);
			result.put("elementContent", extras.getElementContent());
		}
		// Present with or without extras; without extras it is the only key.
		result.put("targetUrl", payload.get("Clickthrough_URL"));
		return result;
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> payload, RecommendedProductExtras extras) {
		// No filtering on the arguments: every call creates an event.
		return true;
	}
}
