/*
 * Builds link click events for adding a recommended product to a registry, using the Snowplow
 * link_click schema. isSupported accepts every call, so create always returns an event. The data
 * carries an element id, element content and target URL. The contexts are a source context derived
 * from the display format and product extras, plus the user context.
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

public class ProductRoundupAddToRegistryEventCreator
	extends LazyEventCreator<RecommendedProductExtras> {
	public ProductRoundupAddToRegistryEventCreator() {
	}

	@Override
	@NonNull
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
			// Example: display format "Carousel" with sanitized subcategory "toys" gives
			// "product_carousel_toys"; an unknown format leaves the subsource null.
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
		// These two keys are set even without extras, from the payload's "Product_name" and
		// "PageID".
		data.put("internal_tactic", TrackingManager2Helper.prepareSnowplowTrackingValue(payload.get("Product_name")));
		data.put("internal_page_id", TrackingManager2Helper.prepareSnowplowTrackingValue(payload.get("PageID")));
		return data;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable RecommendedProductExtras extras) {
		Map<String, Object> data = new HashMap<>();
		if (extras != null) {
			// Example: sanitized retailer "shop", CMS position 3 and display position 1 give
			// "add_to_registry_shop_3_1"; only the retailer goes through the sanitizer.
			final String elementId =
				String.format(
					Locale.US,
					"add_to_registry_%1$s_%2$s_%3$s",
					TrackingManager2Helper.prepareSnowplowTrackingValue(extras.getRetailer()),
					extras.getCmsPosition(),
					extras.getDisplayPosition());
			data.put("elementId", elementId);
			data.put("elementContent", extras.getElementContent());
		}
		// Set whether or not extras exist; without extras targetUrl is the only key.
		data.put("targetUrl", payload.get("Clickthrough_URL"));
		return data;
	}

	@Override
	@NonNull
	public String eventSchema() {
		return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> payload, RecommendedProductExtras extras) {
		// No filtering: every call creates an event.
		return true;
	}
}
