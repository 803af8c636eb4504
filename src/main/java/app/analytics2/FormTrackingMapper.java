/*
 * Maps a numeric form variant to the analytics parameters of one app form: add child, add active
 * pregnancy, report_ttc, report birth, the two report-loss pages, complete profile, email typo and
 * reconsent. For variants 0, 1, 4, 6, 7 and 8, buildInternalParams is the single source of the
 * internal_* values: buildExtraData returns them as built, and map re-keys some of them
 * (internal_page_id to screen, internal_form_id to form_id, internal_form_page to form_page) and
 * adds a fixed form_type. Variants 2, 3 and 5 build their values in each method separately. Any
 * other variant copies the maps the caller passed in.
 */
package app.analytics2;

import android.content.Context;
import android.text.TextUtils;

import com.valtator.google.c_2;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.analytics.TrackingEvent;

/**
 * The variant selects one form's tracking values: map returns the event parameters and
 * buildExtraData the internal ones.
 */
public final class FormTrackingMapper extends TrackingEvent {
    /**
     * Values 0 to 8 have their own cases; any other value takes the default branches, which copy
     * the caller's maps in map and buildExtraData but give the variant-8 report-loss values in
     * buildInternalParams.
     */
    public final int variant;

    /**
     * super(1) passes the same value for every variant, so instances differ only in variant.
     */
    public FormTrackingMapper(int variant) {
        super(1);
        this.variant = variant;
    }

    /**
     * For variants 0, 1, 4, 6, 7 and 8 the internal values are rebuilt from map on each call, so
     * map must be non-null; a key it lacks only leaves a null, or the text null, in the result.
     * context is not read.
     */
    @Override
    public final Map map(Context context, Map map, Object obj) {
        switch (variant) {
            case 0:
                Map internal0 = buildInternalParams(map);
                HashMap params0 = new HashMap(6);
                // Example for variant 0: screen becomes report_ttc_form_v1 and form_id becomes
                // wte_android_report_ttc, both taken from the internal values.
                params0.put("screen", internal0.get("internal_page_id"));
                params0.put("form_id", internal0.get("internal_form_id"));
                params0.put("form_type", "add_pregnancy_or_child");
                return params0;
            case 1:
                Map internal1 = buildInternalParams(map);
                HashMap params1 = new HashMap();
                params1.put("screen", internal1.get("internal_page_id"));
                params1.put("form_id", internal1.get("internal_form_id"));
                params1.put("form_page", internal1.get("internal_form_page"));
                params1.put("form_type", "add_pregnancy_or_child");
                return params1;
            // Variant 2 takes screen from obj rather than map, so obj must be a non-null Map; any
            // other type throws ClassCastException, and a missing screen key stores null.
            case 2:
                Map extras = (Map) obj;
                HashMap map2Trial = new HashMap(5);
                map2Trial.put("screen", extras.get("screen"));
                map2Trial.put("form_id", "wte_android_complete_profile");
                map2Trial.put("form_type", "settings");
                return map2Trial;
            // Variants 3 and 5 read none of the method's arguments.
            case 3:
                HashMap map22 = c_2.n("screen", "email_capture", "form_id", "email_typo");
                map22.put("form_type", "email_typo");
                return map22;
            case 4:
                Map internal4 = buildInternalParams(map);
                HashMap params4 = new HashMap();
                params4.put("screen", internal4.get("internal_page_id"));
                params4.put("form_id", internal4.get("internal_form_id"));
                params4.put("form_page", internal4.get("internal_form_page"));
                params4.put("form_type", "add_pregnancy_or_child");
                return params4;
            case 5:
                HashMap map2Trial5 = b_2.s("screen", "reconsent", "form_id", "reconsent", 5);
                map2Trial5.put("form_type", "consent");
                return map2Trial5;
            case 6:
                Map internal6 = buildInternalParams(map);
                HashMap params6 = new HashMap(6);
                params6.put("screen", internal6.get("internal_page_id"));
                params6.put("form_id", internal6.get("internal_form_id"));
                params6.put("form_type", "child_profile");
                return params6;
            // Variants 7 and 8 share form_type and form_id and differ only in screen:
            // report_loss_v2_confirm_communications for 7, report_loss_v2_loss_type for 8.
            case 7:
                Map internal7 = buildInternalParams(map);
                HashMap params7 = new HashMap();
                params7.put("screen", internal7.get("internal_page_id"));
                params7.put("form_id", internal7.get("internal_form_id"));
                params7.put("form_type", "report_loss");
                return params7;
            case 8:
                Map internal8 = buildInternalParams(map);
                HashMap params8 = new HashMap();
                params8.put("screen", internal8.get("internal_page_id"));
                params8.put("form_id", internal8.get("internal_form_id"));
                params8.put("form_type", "report_loss");
                return params8;
            // Other variants return a copy, so changing the result leaves the caller's map
            // untouched; a null map throws NullPointerException from the HashMap constructor.
            default:
                return new HashMap(map);
        }
    }

    /**
     * For variants 0, 1, 4, 6, 7 and 8 the result is exactly what buildInternalParams builds from
     * colors, the same values that map re-keys. Only the default branch reads internalParams, and
     * context is not read.
     */
    @Override
    public final Map buildExtraData(
            Context context,
            Map colors,
            Object internalParams) {
        switch (variant) {
            case 0:
                final Map params0 = buildInternalParams(colors);
                return params0;
            case 1:
                final Map params1 = buildInternalParams(colors);
                return params1;
            case 2:
                // Variant 2 is built from constants only, so internal_page_id is complete_profile
                // whatever screen map copies from obj.
                HashMap hashMap = b_2.s("internal_form_id", "wte_android_complete_profile",
                        "internal_subsource", "settings", 9);
                hashMap.put("internal_tactic", "settings");
                hashMap.put("internal_section", "settings");
                hashMap.put("internal_page_type", "complete_profile");
                hashMap.put("internal_page_id", "complete_profile");
                return hashMap;

            case 3:
                HashMap map3 = c_2.n("internal_subsource", "registration", "internal_section", "registration");
                map3.put("internal_page_type", "email_capture");
                map3.put("internal_page_id", "email_capture");
                map3.put("internal_form_id", "email_typo");
                return map3;

            case 4:
                final Map params4 = buildInternalParams(colors);
                return params4;
            case 5:
                HashMap hashMap5 = c_2.n("internal_form_id", "reconsent", "internal_subsource", "consent");
                // Variant 5 uses constants except internal_tactic, which is copied from colors;
                // colors must be non-null, and a missing key stores null.
                hashMap5.put("internal_tactic", colors.get("internal_tactic"));
                hashMap5.put("internal_section", "consent");
                hashMap5.put("internal_page_type", "consent");
                hashMap5.put("internal_page_id", "reconsent");
                return hashMap5;
            case 6:
                final Map params6 = buildInternalParams(colors);
                return params6;
            case 7:
                final Map params7 = buildInternalParams(colors);
                return params7;

            case 8:
                final Map params8 = buildInternalParams(colors);
                return params8;
            default:
                // Unknown variants copy internalParams when it is a Map and throw
                // ClassCastException for any other type; null yields Collections.emptyMap(), which
                // is immutable, so a caller that puts into the result fails only in that case.
                Map extraData = (Map) internalParams;
                if (extraData != null) {
                    return new HashMap(extraData);
                }
                return Collections.emptyMap();
        }
    }

    // Builds the internal tracking parameters of the form for this variant.
    public Map buildInternalParams(Map colors) {
        // Variants 2, 3 and 5 have no case and would fall to the default, the variant-8 values;
        // map and buildExtraData never call this method for them.
        switch (variant) {
            case 0:
                HashMap reportTtcParams = c_2.n("internal_form_id", "wte_android_report_ttc",
                        "internal_subsource", "ttc_confirm");
                reportTtcParams.put("internal_section", "add_ttc");
                reportTtcParams.put("internal_page_type", "report_ttc_form");
                reportTtcParams.put("internal_page_id",
                        String.format(Locale.US, "report_ttc_form_%1$s", "v1"));
                // The tactic formats Initial_place with %s, so settings gives add_ttc_settings and
                // a missing key gives add_ttc_null.
                reportTtcParams.put("internal_tactic",
                        String.format(Locale.US, "add_ttc_%1$s", colors.get("Initial_place")));
                return reportTtcParams;

            case 1:
                HashMap addChildParams = c_2.m("internal_subsource", "add_child");
                addChildParams.put("internal_tactic", colors.get("internal_tactic"));
                addChildParams.put("internal_section", "add_child");
                addChildParams.put("internal_page_type", "add_child_form");
                addChildParams.put("internal_page_id", "add_child_form_v1");
                addChildParams.put("internal_form_id", "wte_android_add_child");
                return addChildParams;

            case 4:
                HashMap addChildParams2 = c_2.m("internal_subsource", "add_pregnancy");
                addChildParams2.put("internal_tactic", colors.get("internal_tactic"));
                addChildParams2.put("internal_section", "add_active_pregnancy");
                addChildParams2.put("internal_page_type", "add_active_pregnancy_form");
                addChildParams2.put("internal_page_id", "add_active_pregnancy_form_v1");
                addChildParams2.put("internal_form_id", "wte_android_add_active_pregnancy");
                String internal_form_page= "";
                if (!TextUtils.isEmpty(internal_form_page)) {
                    addChildParams2.put("internal_form_page", internal_form_page);
                }
                return addChildParams2;

            case 6:
                HashMap reportBirthParams = c_2.n("internal_form_id", "wte_android_report_birth",
                        "internal_subsource", "report_birth");
                reportBirthParams.put("internal_section", "report_birth");
                reportBirthParams.put("internal_page_type", "report_birth_form");
                reportBirthParams.put("internal_page_id",
                        String.format(Locale.US, "report_birth_form_%1$s","v1"));
                // Unlike variant 0, Initial_place is cast to String here, so a non-String value
                // throws ClassCastException.
                String str6 = (String) colors.get("Initial_place");
                // feed_dropdown and settings_direct both become report_birth_pregnancy_details;
                // any other value is kept, so home gives report_birth_home and null gives
                // report_birth_null.
                reportBirthParams.put("internal_tactic",
                        String.format(
                                Locale.US,
                                "report_birth_%1$s",
                                ("feed_dropdown".equals(str6) || "settings_direct".equals(str6))
                                        ? "pregnancy_details" : str6));
                return reportBirthParams;

            // Variant 7 and the default build the same report_loss_v2 form and differ only in
            // internal_page_id and internal_form_page, which pick the page.
            case 7:
                HashMap addChildParams7 = c_2.m("internal_subsource", "report_loss");
                addChildParams7.put("internal_tactic", colors.get("internal_tactic"));
                addChildParams7.put("internal_section", "report_loss");
                addChildParams7.put("internal_page_type", "report_loss_form");
                addChildParams7.put("internal_page_id", "report_loss_v2_confirm_communications");
                addChildParams7.put("internal_form_id", "wte_android_report_loss_v2");
                addChildParams7.put("internal_form_page", "confirm_communications");
                return addChildParams7;

            default:
                HashMap addChildParams8 = c_2.m("internal_subsource", "report_loss");
                addChildParams8.put("internal_tactic", colors.get("internal_tactic"));
                addChildParams8.put("internal_section", "report_loss");
                addChildParams8.put("internal_page_type", "report_loss_form");
                addChildParams8.put("internal_page_id", "report_loss_v2_loss_type");
                addChildParams8.put("internal_form_id", "wte_android_report_loss_v2");
                addChildParams8.put("internal_form_page", "confirm_loss_type");
                return addChildParams8;
        }
    }
}
