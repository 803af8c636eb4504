/*
 * Chooses a form impression creator for a screen view tracking map and hands event creation to it.
 * The "Screen" value picks the branch, and some branches also look at "Page" or "Section". A
 * screen or page with no match leaves no creator, so the result is null. A fresh creator is built
 * on each call and gets the same context, map and extras, so that creator decides whether an event
 * is actually produced.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorAddTryingToConceive;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorAdditionalInfo;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorAddressCapture;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorChildCreate;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorCompleteProfile;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorPregnancyCreate;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorRegFlowDueDateCalculator;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorReportBirth;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorReportLossConfirmCommunicationPreferences;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorReportLossWhenLossOccurred;
import com.zennezo.tracking.snowplow.event.formimpression.FormImpressionEventCreatorWelcome;

import java.util.Map;

public class CustomScreenViewEventCreator implements EventCreator<Map<String, String>> {

	@Nullable
	@Override
	@UiThread
	public Event create(@NonNull Context context, @NonNull Map<String, String> trackingMap, @Nullable Map<String, String> extras) {
		Event event = null;
		String screenId = trackingMap.get("Screen");
		String sectionId = trackingMap.get("Section");
		// A map without "Screen" yields no event; checking first also keeps the String switch
		// below from ever receiving null.
		if (screenId == null) {
			return null;
		}
		EventCreator<Map<String, String>> eventCreator = null;
		switch(screenId) {
			// Only the two listed "Page" values map to creators; any other page, or a missing one,
			// gives null.
			case "Report_Loss": {
				final String pageId = trackingMap.get("Page");
				if ("Report_a_loss_confirm_communication".equals(pageId)) {
					eventCreator = new FormImpressionEventCreatorReportLossConfirmCommunicationPreferences();
				} else if ("Report_a_loss_when_loss_occurred".equals(pageId)) {
					eventCreator = new FormImpressionEventCreatorReportLossWhenLossOccurred();
				}
				break;
			}
			case "Welcome":
				eventCreator = new FormImpressionEventCreatorWelcome();
				break;
			case "Additional_info":
				eventCreator = new FormImpressionEventCreatorAdditionalInfo();
				break;
			// Used only inside the initial registration section; TextUtils.equals accepts a null
			// sectionId and returns false, so no event is made.
			case "Due_date_calculator": {
				if (TextUtils.equals(sectionId, "Initial_registration")) {
					eventCreator = new FormImpressionEventCreatorRegFlowDueDateCalculator();
				}
				break;
			}
			case "Postal_address":
				eventCreator = new FormImpressionEventCreatorAddressCapture();
				break;
			case "Complete_profile":
				eventCreator = new FormImpressionEventCreatorCompleteProfile();
				break;
			// Requires "Section" to be "Update_profile"; then "Page" picks the creator, e.g. Page
			// "TTC" gives the trying to conceive creator, while an unknown page gives null.
			case "Settings": {
				if ("Update_profile".equals(sectionId)) {
					final String pageId = trackingMap.get("Page");
					if ("Report_birth".equals(trackingMap.get("Page"))) {
						eventCreator = new FormImpressionEventCreatorReportBirth();
					} else if ("Pregnancy_congratulation_load".equals(trackingMap.get("Page"))) {
						eventCreator = new FormImpressionEventCreatorPregnancyCreate();
					} else if ("Child_congratulation_load".equals(trackingMap.get("Page"))) {
						eventCreator = new FormImpressionEventCreatorChildCreate();
					} else if ("TTC".equals(pageId)) {
						eventCreator = new FormImpressionEventCreatorAddTryingToConceive();
					}
				}

				break;
			}
		}
		// Delegates to the chosen creator, which may itself return null; with no creator the
		// result is null.
		return eventCreator != null ? eventCreator.create(context, trackingMap, extras) : event;
	}
}
