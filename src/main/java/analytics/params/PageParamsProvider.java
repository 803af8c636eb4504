/*
 * Builds the analytics metadata map for one of thirteen page kinds, chosen by the pageType passed
 * to the constructor. buildExtraData switches on that code, takes the map returned by b_2.s in the
 * matching branch and adds that page's type, id, section or tactic entries. Most values are fixed
 * strings. The tactic in the report and tracker-with-tactic branches and the section in the
 * journal branch are drawn from context_params. Any pageType outside 0 to 11 is handled as the
 * journal page.
 */
package analytics.params;

import android.content.Context;
import android.text.TextUtils;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.analytics.TrackingEvent;

import app.error.MappingUtils;

import app.util3.FormatUtils;

public final class PageParamsProvider extends TrackingEvent {

	/**
	 * Page codes accepted by the constructor; each one selects one case in buildExtraData.
	 */
	private static final int REPORT_TTC = 0;
	private static final int CHANGE_EMAIL = 1;
	private static final int COMPLETE_PROFILE = 2;
	private static final int CANCEL_ACCOUNT = 3;
	private static final int MY_PROFILE = 4;
	private static final int TTC_DETAIL = 5;
	private static final int EMAIL_PREFERENCES = 6;
	private static final int NOTIFICATIONS_PREFERENCES = 7;

	/**
	 * Tracker and journal page codes. The two tactic variants derive internal_tactic from
	 * context_params, while the other two tracker codes store a fixed tactic.
	 */
	private static final int BABY_TRACKER_WITH_TACTIC = 8;
	private static final int BABY_TRACKER = 9;
	private static final int BABY_TRACKER_WITH_TACTIC_SECONDARY = 10;
	private static final int BABY_TRACKER_SECONDARY = 11;
	private static final int MY_JOURNAL = 12;

	/**
	 * Page code fixed at construction and read on every buildExtraData call to pick the branch.
	 */
	public final int pageType;

	/**
	 * Takes any int, and codes without their own case fall through to the journal branch. The
	 * value passed to the superclass is 0 for every page.
	 */
	public PageParamsProvider(int pageType) {
		super(0);
		this.pageType = pageType;
	}

	/**
	 * Returns the matched branch's map after adding that page's entries. context_params is read
	 * only for the Initial_place and internal_tactic keys.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Map buildExtraData(Context context, Map context_params, Object extra_data) {
		Map eventMetadata = null;
		switch (pageType) {
			case REPORT_TTC:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_form_id", "wte_android_report_ttc",
						"internal_subsource", "ttc_confirm",
						9);
				eventMetadata.put("internal_section", "add_ttc");
				eventMetadata.put("internal_page_type", "report_ttc_form");
				// Always yields the id report_ttc_form_v1.
				eventMetadata.put("internal_page_id", String.format(Locale.US, "report_ttc_form_%1$s", "v1"));
				// Appends the raw Initial_place value, so home gives add_ttc_home. A missing key
				// gives add_ttc_null, because String.format prints null as that text.
				eventMetadata.put("internal_tactic", String.format(Locale.US, "add_ttc_%1$s", context_params.get("Initial_place")));
				break;
			case CHANGE_EMAIL:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "change_email");
				eventMetadata.put("internal_page_id", "change_email");
				break;
			case COMPLETE_PROFILE:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "complete_profile");
				eventMetadata.put("internal_page_id", "complete_profile_overlay");
				break;
			case CANCEL_ACCOUNT:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "cancel_account");
				eventMetadata.put("internal_page_id", "cancel_account");
				break;
			case MY_PROFILE:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "my_profile");
				eventMetadata.put("internal_page_id", "my_profile");
				break;
			case TTC_DETAIL:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "ttc_detail");
				eventMetadata.put("internal_page_id", "ttc_detail");
				break;
			case EMAIL_PREFERENCES:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "email_preferences");
				eventMetadata.put("internal_page_id", "email_preferences");
				break;
			case NOTIFICATIONS_PREFERENCES:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "settings",
						"internal_section", "settings",
						6);
				eventMetadata.put("internal_page_type", "notifications_preferences");
				eventMetadata.put("internal_page_id", "notifications_preferences");
				break;
			case BABY_TRACKER_WITH_TACTIC: {
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "tools",
						"internal_section", "tools",
						6);
				eventMetadata.put("internal_page_type", "baby_tracker");
				// The cast throws ClassCastException if the caller stored a non-String under
				// internal_tactic.
				String tactic = (String) context_params.get("internal_tactic");
				// Null and empty strings both get the bare dashboard key, so the stored tactic is
				// never empty. A present tactic is combined with that key by FormatUtils.joinKeys.
				if (!TextUtils.isEmpty(tactic)) {
					eventMetadata.put("internal_tactic", FormatUtils.joinKeys(tactic, "tracker_dashboard_v2"));
				} else {
					eventMetadata.put("internal_tactic", "tracker_dashboard_v2");
				}
				break;
			}
			case BABY_TRACKER:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "tools",
						"internal_section", "tools",
						6);
				eventMetadata.put("internal_page_type", "baby_tracker");
				eventMetadata.put("internal_tactic", "tracker_dashboard_v2");
				break;
			case BABY_TRACKER_WITH_TACTIC_SECONDARY: {
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "tools",
						"internal_section", "tools",
						6);
				eventMetadata.put("internal_page_type", "baby_tracker");
				// Same rule as the primary tracker variant: a non-empty caller tactic is joined
				// with the dashboard key, otherwise the key alone is stored.
				String tactic = (String) context_params.get("internal_tactic");
				if (!TextUtils.isEmpty(tactic)) {
					eventMetadata.put("internal_tactic", FormatUtils.joinKeys(tactic, "tracker_dashboard_v2"));
				} else {
					eventMetadata.put("internal_tactic", "tracker_dashboard_v2");
				}
				break;
			}
			case BABY_TRACKER_SECONDARY:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "tools",
						"internal_section", "tools",
						5);
				eventMetadata.put("internal_page_type", "baby_tracker");
				eventMetadata.put("internal_tactic", "tracker_dashboard_v2");
				break;
			// The default label shares this branch, so unknown page codes are reported as
			// my_journal instead of failing.
			case MY_JOURNAL:
			default:
				eventMetadata = (Map) extra_data;
				eventMetadata = b_2.s(
						"internal_subsource", "tools",
						"internal_page_type", "my_journal",
						6);
				// The section is whatever MappingUtils.copyEntry returns when given the caller's
				// params and this map, cast to HashMap, along with the internal_tactic and
				// internal_section key names.
				eventMetadata.put("internal_section",
						MappingUtils.copyEntry(context_params, "internal_tactic", (HashMap<String, Object>) eventMetadata, "internal_tactic", "internal_section"));
				break;
		}

		// Every path, default included, reassigns eventMetadata, so the initial null is always
		// replaced before this return.
		return eventMetadata;
	}
}
