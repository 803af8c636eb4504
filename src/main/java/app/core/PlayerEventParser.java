/*
 * Turns a player event's JSON payload into an ActionHandler event object that carries the
 * handler's RequestContext. The int chosen at construction decides which event enum the incoming
 * Enum is cast to. That enum's ordinal is looked up in a per-enum switch table, and the matching
 * case reads fields from the payload with org.json. Fields read with get* are required: if one is
 * missing or has the wrong type, a JSONException propagates out of handle. Fields read with opt*
 * fall back to the defaults written beside them. A case with no match returns null.
 */
package app.core;

import com.jwplayer.api.b.a.h_2;
import com.zennezo.ui.feeding.FeedCallbacks;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adconfig.VerificationEntry;
import app.consent2.CommonUtils;
import enums.IntValueHelper;
import app.error.MappingUtils;
import app.error.RequestContext;
import app.player.event.AdEvent2;
import app.player.event.AudioEvent;
import app.player.event.AudioEventType;
import app.player.event.BufferEventType;
import app.player.event.CaptionsEvent;
import app.player.event.ControlMode;
import app.player.event.ControlsEvent;
import app.player.event.LevelsEvent;
import app.player.event.LifecycleEvent;
import app.player.event.MetaEvent;
import app.player.event.PlaybackEvent;
import app.player.event.RepeatMode;
import app.player.event.RetryableRequest;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player.event.VolumeEvent;
import app.events2.BackEvent;
import app.events2.CancelEvent;
import app.events2.CloseEvent;
import app.events2.CodeEvent;
import app.events2.CollapseEvent;
import app.events2.ConnectEvent;
import app.events2.CoordinateEvent;
import app.events2.CountEvent;
import app.events2.DeselectEvent;
import app.events2.DistanceEvent;
import app.events2.DurationEvent;
import app.events2.EnabledEvent;
import app.events2.ErrorEvent;
import app.events2.ExpandEvent;
import app.events2.FinishEvent;
import app.events2.FlagEvent;
import app.events2.FlipEvent;
import app.events2.GroupEvent;
import app.events2.HeightEvent;
import app.events2.HideEvent;
import app.events2.HighlightEvent;
import app.events2.IndexEvent;
import app.events2.ItemsCountEvent;
import app.events2.LevelEvent;
import app.events2.LimitEvent;
import app.events2.ListEvent;
import app.events2.LoadedFlagEvent;
import app.events2.MuteEvent;
import app.events2.NoteEvent;
import app.events2.OffsetEvent;
import app.events2.OpenEvent;
import app.events2.PauseEvent;
import app.events2.PlaceholderEvent;
import app.events2.PositionEvent;
import app.events2.RangeEvent;
import app.events2.RefreshEvent;
import app.events2.ResetEvent;
import app.events2.RetryEvent;
import app.events2.RotateEvent;
import app.events2.ScaleEvent;
import app.events2.SelectEvent;
import app.events2.ShareEvent;
import app.events2.SizeEvent;
import app.events2.SkipEvent;
import app.events2.StartEvent;
import app.events2.StopEvent;
import app.events2.TextEvent;
import app.events2.TimeoutErrorEvent;
import app.events2.TitleEvent;
import app.events2.ToggleEvent;
import app.events2.TransformEvent;
import app.events2.VisibilityEvent;
import app.events2.WidthEvent;
import app.events2.ZoomEvent;
import app.helpers.AppHelpers;
import app.helpers.ConfigHelpers;
import app.stats.VideoFormat;
import app.audio.TrackInfo;
import app.consent.util.SharedHelper;
import app.ad.webbridge.FragmentFactory;

    /**
     * One instance handles a single family of player events. Callers must pass handle an enum
     * constant of the type that matches kind, or the cast at the top of the chosen branch throws
     * ClassCastException.
     */
    public final class PlayerEventParser extends ActionHandler {
        /**
         * Selects the enum family. 0 is ad events, 1 audio, 2 buffer, 3 captions, 4 the
         * AudioEventType group, 5 controls, 6 setup, 7 meta, 8 lifecycle, 9 playback, 10 levels,
         * 11 control mode, 12 seek and 13 repeat mode. Any other value falls through to the volume
         * branch.
         */
        public final int kind;

        /**
         * kind is final, so the family an instance decodes is fixed for its whole life.
         */
        public PlayerEventParser(int kind) {
            this.kind = kind;
        }

        /**
         * Reads the inherited handler once into c, then switches on kind and on the switch-table
         * entry for the enum's ordinal. Each event built here receives c as its first constructor
         * argument. The payload may hold both required keys (get*, which throw JSONException when
         * absent) and optional keys (opt*, which use the inline default). Because JSONException is
         * declared, a payload with missing required fields ends the call with an exception rather
         * than a null result.
         */
        @Override
        public final ActionHandler handle(Enum player, JSONObject params) throws JSONException {
          RequestContext c = this.handler;
          switch (kind) {
            case 0:
                // The case numbers below are the entries of AdEventSwitchMap for the AdEvent2
                // ordinal, not the ordinals themselves, so reordering the enum requires the table
                // to match.
                switch (AdEventSwitchMap.$SwitchMap$event$AdEvent2[((AdEvent2)player).ordinal()]) {
                    default:
                        // Unmatched ad events break out of the inner switch and reach the null
                        // return after it.
                        player.name();
                        break;

                    case 1: {
                        // The parse order matters for failures: parseAdPosition runs before
                        // parseClientType, so any exception it raises surfaces first.
                        SharedHelper.parseAdPosition(params);
                        int c2 = SharedHelper.parseClientType(params);
                        return new LimitEvent(c, c2);
                    }

                    case 2: {
                        SharedHelper.parseAdPosition(params);
                        int c2 = SharedHelper.parseClientType(params);
                        return new IndexEvent(c, c2);
                    }

                    case 3: {
                        SharedHelper.parseAdPosition(params);
                        SharedHelper.parseClientType(params);
                        return new RefreshEvent(c);
                    }

                    case 4: {
                        // tag and creativetype are required here, so a payload without either
                        // throws JSONException even though only c reaches OpenEvent.
                        int c2 = SharedHelper.parseClientType(params);
                        String tag = params.getString("tag");
                        String type = params.getString("creativetype");
                        return new OpenEvent(c);
                    }

                    case 5: {
                        // Both tag and a companions array are required. Each companion element
                        // must be a JSON object, because getJSONObject throws JSONException
                        // otherwise.
                        String tag = params.getString("tag");
                        JSONArray companions = params.getJSONArray("companions");
                        ArrayList list = new ArrayList();

                        for(int i = 0; i < companions.length(); ++i) {
                            JSONObject obj = companions.getJSONObject(i);
                            list.add(AppHelpers.parseTrackingEvents(obj));
                        }

                        return new BackEvent(c);
                    }

                    case 6: {
                        int c2 = SharedHelper.parseClientType(params);
                        // Unlike case 4, tag and creativetype are optional here and default to the
                        // empty string, so this case tolerates a sparser payload.
                        String tag = params.optString("tag", "");
                        String type = params.optString("creativetype", "");
                        return new CodeEvent(c, c2);
                    }

                    case 7: {
                        // The fallback is evaluated before the outer lookup. With no tag key and
                        // vmap "x", the tag is "x"; with neither key, the tag is "unknown".
                        String tag = params.optString("tag", params.optString("vmap", "unknown"));
                        String message = params.optString("message", "unknown");
                        // adErrorCode and code both default to -1 when absent. The adErrorCode
                        // value is what TextEvent receives as its code.
                        int code = params.optInt("adErrorCode", -1);
                        int vasta_code = params.optInt("code", -1);
                        return new TextEvent(c, message, code);
                    }

                    case 8: {
                        // Every field here is optional, so this case cannot fail on a missing key.
                        params.optString("vmap", "unknown");
                        String message = params.optString("message", "unknown");
                        int adErrorCode = params.optInt("adErrorCode", -1);
                        int code = params.optInt("code", -1);
                        return new DeselectEvent(c);
                    }

                    case 9: {
                        // This is the richest ad case: it reads the creative, schedule, compliance
                        // and verification details and passes position, click-through URL, client,
                        // creative type, tag, pod count, sequence, verifications and skip offset
                        // to ErrorEvent.
                        int position = SharedHelper.parseAdPosition(params);
                        String adSystem = params.optString("adsystem", (String)null);
                        String adTitle = params.optString("adtitle", (String)null);
                        String adId = params.optString("adId", (String)null);
                        String clickThroughUrl = params.optString("clickThroughUrl", (String)null);
                        int client = SharedHelper.parseClientType(params);
                        String adType = params.optString("creativetype", (String)null);
                        String linear = params.optString("linear", (String)null);
                        JSONObject clip = params.optJSONObject("mediafile");
                        String clipUrl = null;
                        if (clip != null) {
                            // optString with no default yields the empty string when the mediafile
                            // object lacks "file", so clipUrl is null only when the mediafile
                            // object itself is missing.
                            clipUrl = clip.optString("file");
                        }
                        // tag is the one required key among these reads; its absence throws
                        // JSONException before any later field is parsed.
                        String vastTag = params.getString("tag");
                        String vastVersion = params.optString("vastversion", (String)null);
                        String wrapperInfo = params.optString("wrapper", (String)null);
                        String creativeId = params.optString("creativeId", (String)null);
                        String creativeAdId = params.optString("creativeAdId", (String)null);
                        // podcount and sequence default to -1 when absent, and those -1 values are
                        // passed through to ErrorEvent unchanged.
                        int numAds = params.optInt("podcount", -1);
                        int adsPosition = params.optInt("sequence", -1);
                        JSONObject jsonSchedule = null;
                        if (params.has("vmap")) {
                            // When a vmap key exists it must hold a JSON object, and that object
                            // must contain breakid and timeoffset strings. Otherwise a
                            // JSONException propagates even though vmap itself is optional.
                            jsonSchedule = params.getJSONObject("vmap");
                        }

                        if (jsonSchedule != null) {
                            jsonSchedule.optString("id", (String)null);
                            if (jsonSchedule.has("item")) {
                                // item is read only when present, so its absence is allowed while
                                // a non-integer value still throws.
                                jsonSchedule.getInt("item");
                            }
                            jsonSchedule.getString("breakid");
                            jsonSchedule.getString("timeoffset");
                        }

                        String adServingId = params.optString("universalAdIdRegistry", (String)null);
                        String adIdValue = params.optString("universalAdIdValue", (String)null);
                        // A missing flag counts as true; only an explicit false (or a value
                        // getBoolean rejects, which throws) changes it.
                        boolean conditionalAdOptOut = !params.has("conditionalAdOptOut") || params.getBoolean("conditionalAdOptOut");
                        String[] adCategories = null;
                        JSONArray jsonCategories = params.optJSONArray("categories");
                        if (jsonCategories != null) {
                            // The array length is fixed from the JSON array, and a non-string
                            // element makes getString throw, ending the whole call.
                            adCategories = new String[jsonCategories.length()];

                            for(int i = 0; i < jsonCategories.length(); ++i) {
                                adCategories[i] = jsonCategories.getString(i);
                            }
                        }

                        // Same default-true rule as conditionalAdOptOut: an absent
                        // mediaFileCompliance key means compliant.
                        boolean mediaFileCompliance = !params.has("mediaFileCompliance") || params.getBoolean("mediaFileCompliance");
                        String[] nonComplianceReasons = null;
                        JSONArray jsonNonComplianceReasons = params.optJSONArray("nonComplianceReasons");
                        if (jsonNonComplianceReasons != null) {
                            nonComplianceReasons = new String[jsonNonComplianceReasons.length()];

                            for(int i = 0; i < jsonNonComplianceReasons.length(); ++i) {
                                nonComplianceReasons[i] = jsonNonComplianceReasons.getString(i);
                            }
                        }

                        // A boxed Integer keeps "no skip offset" (null) distinct from an explicit
                        // 0, which a primitive default could not do.
                        Integer skipOffset = params.has("skipoffset") ? Integer.valueOf(params.getInt("skipoffset")) : null;
                        ArrayList<VerificationEntry> adVerifications = null;
                        JSONArray verificationsData = params.optJSONArray("adVerifications");
                        // adVerifications stays null when the key is absent, but becomes an empty
                        // list when the array exists and every entry fails to parse.
                        if (verificationsData != null) {
                            adVerifications = new ArrayList();

                            for(int i = 0; i < verificationsData.length(); ++i) {
                                // The cast assumes each element is a JSON object. A non-object
                                // element raises ClassCastException, which the JSONException
                                // handler below does not cover.
                                JSONObject jsonVerification = (JSONObject) verificationsData.get(i);
                                VerificationEntry verification = null;
                                if (jsonVerification != null) {
                                    try {
                                        // vendor, verificationParameters,
                                        // trackers.verificationNotExecuted and
                                        // javaScriptResource.url are all required per entry; any
                                        // one missing drops that entry only.
                                        String vendor = jsonVerification.getString("vendor");
                                        String params_c = jsonVerification.getString("verificationParameters");
                                        JSONArray verificationsNotExecuted = jsonVerification.getJSONObject("trackers").getJSONArray("verificationNotExecuted");
                                        ArrayList vfilter = new ArrayList();

                                        for(int vi = 0; vi < verificationsNotExecuted.length(); ++vi) {
                                            // Each element is cast to String, so a numeric element
                                            // would raise ClassCastException rather than being
                                            // converted.
                                            vfilter.add((String)verificationsNotExecuted.get(vi));
                                        }

                                        String url = jsonVerification.getJSONObject("javaScriptResource").getString("url");
                                        verification = new VerificationEntry(vendor, url, vfilter, params_c);
                                    } catch (JSONException jse) {
                                        // A malformed entry is turned into null so that the check
                                        // below skips it and the remaining entries still get
                                        // parsed.
                                        verification = null;
                                    }
                                }

                                if (verification != null) {
                                    adVerifications.add(verification);
                                }
                            }
                        }

                        return new ErrorEvent(c, position, clickThroughUrl, client, adType, vastTag, numAds, adsPosition, adVerifications, skipOffset);
                    }

                    case 10: {
                        // adBreakId and adPlayId are required strings here; most other fields in
                        // this case are optional with -1 or null defaults.
                        int client = SharedHelper.parseClientType(params);
                        String adBreakId = params.getString("adBreakId");
                        String adPlayId = params.getString("adPlayId");
                        String offset = params.optString("offset", "");
                        String id = params.optString("id", (String)null);
                        String tag = params.optString("tag", (String)null);
                        int adPosition = SharedHelper.parseAdPosition(params);
                        int adSequenceNumber = params.optInt("sequence", -1);
                        int adPodItem = params.optInt("witem", -1);
                        int adPodCount = params.optInt("wcount", -1);
                        String adSystem = params.optString("adsystem", (String)null);
                        // skipoffset defaults to -1, and that int is the only parsed value
                        // OffsetEvent receives besides c.
                        int skipTime = params.optInt("skipoffset", -1);
                        ArrayList adScheduleVMAPList = null;
                        JSONObject jsonSchedule = params.optJSONObject("adSchedule");
                        if (jsonSchedule != null) {
                            // The schedule is serialized and reparsed, so the nested reads below
                            // work on a separate object from params.
                            String adScheduleVMAPString = jsonSchedule.toString();

                            try {
                                JSONObject jsonScheduleTest = new JSONObject(adScheduleVMAPString);
                                // Accepts both a flat schedule and one wrapped in another
                                // adSchedule key, by unwrapping one level when present.
                                if (jsonScheduleTest.has("adSchedule")) {
                                    jsonScheduleTest = jsonScheduleTest.getJSONObject("adSchedule");
                                }

                                // item, breakid, offset and tags are all required inside the
                                // schedule. If any is missing the exception is printed and
                                // adScheduleVMAPList stays null, because the list is created only
                                // after these reads.
                                int item = jsonScheduleTest.getInt("item");
                                String breakId = jsonScheduleTest.getString("breakid");
                                String timeOffset = jsonScheduleTest.getString("offset");
                                JSONArray tags = jsonScheduleTest.getJSONArray("tags");
                                adScheduleVMAPList = new ArrayList();

                                for(int idx = 0; idx < tags.length(); ++idx) {
                                    adScheduleVMAPList.add(tags.getString(idx));
                                }
                            } catch (JSONException ex) {
                                // Schedule parse errors are printed and swallowed, so a bad
                                // adSchedule does not stop this event from being built.
                                ex.printStackTrace();
                            }
                        }

                        String adTitle = params.optString("adtitle", (String)null);
                        String adDescription = params.optString("description", (String)null);
                        String adId2 = params.optString("adId", (String)null);
                        String creativeId = params.optString("creativeId", (String)null);
                        String creativeAdId = params.optString("creativeAdId", (String)null);
                        boolean conditionalAdOptOut = !params.has("conditionalAdOptOut") || params.getBoolean("conditionalAdOptOut");
                        // vastversion is read as an int here, while case 9 reads it as a string.
                        int vastVersion = params.optInt("vastversion", -1);
                        String clickThroughUrl = params.optString("clickThroughUrl", (String)null);
                        String linearCreative = params.optString("linear", (String)null);
                        boolean mediaFileCompliance = !params.has("mediaFileCompliance") || params.getBoolean("mediaFileCompliance");
                        String[] nonComplianceReasons = null;
                        JSONArray jsonNonComplianceReasons = params.optJSONArray("nonComplianceReasons");
                        if (jsonNonComplianceReasons != null) {
                            nonComplianceReasons = new String[jsonNonComplianceReasons.length()];

                            for(int idx = 0; idx < jsonNonComplianceReasons.length(); ++idx) {
                                nonComplianceReasons[idx] = jsonNonComplianceReasons.getString(idx);
                            }
                        }

                        JSONObject clip = params.optJSONObject("mediafile");
                        String clipUrl = null;
                        if (clip != null) {
                            clipUrl = clip.optString("file");
                        }

                        // viewable is required as an integer, so a payload without it throws
                        // despite the many optional fields around it.
                        int viewable = params.getInt("viewable");
                        String adType = params.optString("creativetype", (String)null);
                        String adMessage = params.optString("adMessage", (String)null);
                        JSONArray jsonCompanions = params.optJSONArray("companions");
                        ArrayList adCompanions = null;
                        if (jsonCompanions != null) {
                            adCompanions = new ArrayList();

                            for(int idx = 0; idx < jsonCompanions.length(); ++idx) {
                                // Each companion must be a JSON object; a non-object element
                                // throws JSONException from getJSONObject and ends the call.
                                adCompanions.add(AppHelpers.parseTrackingEvents(jsonCompanions.getJSONObject(idx)));
                            }
                        }

                        String skipMessage = params.optString("skipMessage", (String)null);
                        String skipText = params.optString("skipText", (String)null);
                        // type is also required; together with viewable, adBreakId, adPlayId and
                        // any schedule errors, it decides whether this case can fail.
                        String type = params.getString("type");
                        String adServingId = params.optString("universalAdIdRegistry", (String)null);
                        String adIdValue = params.optString("universalAdIdValue", (String)null);
                        String[] adCategories = null;
                        JSONArray jsonCategories = params.optJSONArray("categories");
                        if (jsonCategories != null) {
                            adCategories = new String[jsonCategories.length()];

                            for(int idx = 0; idx < jsonCategories.length(); ++idx) {
                                adCategories[idx] = jsonCategories.getString(idx);
                            }
                        }

                        return new OffsetEvent(c, skipTime);
                    }

                    case 11: {
                        // creativetype, newstate, oldstate and tag are required. Both state
                        // strings are upper-cased with Locale.US before lookup, so "paused"
                        // becomes "PAUSED" regardless of the device locale.
                        String adType = params.getString("creativetype");
                        int newState = MappingUtils.playerStateFromName(params.getString("newstate").toUpperCase(Locale.US));
                        int oldState = MappingUtils.playerStateFromName(params.getString("oldstate").toUpperCase(Locale.US));
                        String tag = params.getString("tag");
                        // pauseReason is optional; when absent the empty default skips the whole
                        // reason check below.
                        String reason = params.optString("pauseReason", "");

                        if (reason != null && !reason.isEmpty()) {
                            try {
                                // Underscores are removed before comparison, so "click_through"
                                // becomes "clickthrough" and matches the second name without any
                                // lookup. The comparison is case-sensitive, so "CLICKTHROUGH" does
                                // not match.
                                String normalized = reason.replace("_", "");
                                boolean known = false;

                                // Each value returned by IntValueHelper.values(5) is mapped to a
                                // name, and the loop stops at the first match. A value outside 1
                                // to 5 raises NullPointerException, which the
                                // IllegalArgumentException handler below does not catch.
                                for(int r : IntValueHelper.values(5)) {
                                    String name;
                                    switch (r) {
                                        case 1:
                                            name = "interaction";
                                            break;
                                        case 2:
                                            name = "clickthrough";
                                            break;
                                        case 3:
                                            name = "viewable";
                                            break;
                                        case 4:
                                            name = "external";
                                            break;
                                        case 5:
                                            name = "unknown";
                                            break;
                                        default:
                                            throw new NullPointerException();
                                    }
                                    if (name.equals(normalized)) {
                                        known = true;
                                        break;
                                    }
                                }

                                // reasons outside the list are looked up by their raw name
                                if (!known) {
                                    // This receives the original reason with underscores intact,
                                    // not the normalized form used in the loop.
                                    MappingUtils.adPauseReasonFromName(reason);
                                }
                            } catch (IllegalArgumentException ex) {
                                // Only IllegalArgumentException from the lookup is swallowed; the
                                // reason outcome never affects the ConnectEvent returned.
                                ex.printStackTrace();
                            }
                        }

                        return new ConnectEvent(c);
                    }

                    case 12: {
                        String adType = params.getString("creativetype");
                        // The new state is still parsed and validated, so an unknown or missing
                        // newstate fails here even though only oldState is passed on.
                        MappingUtils.playerStateFromName(params.getString("newstate").toUpperCase(Locale.US));
                        int oldState = MappingUtils.playerStateFromName(params.getString("oldstate").toUpperCase(Locale.US));
                        String tag = params.getString("tag");
                        // Mirrors the pause-reason handling of case 11, with playReason and a
                        // six-name list that adds "autostart" first.
                        String reason = params.optString("playReason", "");

                        if (reason != null && !reason.isEmpty()) {
                            try {
                                String normalized = reason.replace("_", "");
                                boolean known = false;

                                // As in case 11, only values 1 to 6 map to names; anything else
                                // throws NullPointerException out of the try.
                                for(int r : IntValueHelper.values(6)) {
                                    String name;
                                    switch (r) {
                                        case 1:
                                            name = "autostart";
                                            break;
                                        case 2:
                                            name = "interaction";
                                            break;
                                        case 3:
                                            name = "clickthrough";
                                            break;
                                        case 4:
                                            name = "viewable";
                                            break;
                                        case 5:
                                            name = "external";
                                            break;
                                        case 6:
                                            name = "unknown";
                                            break;
                                        default:
                                            throw new NullPointerException();
                                    }
                                    if (name.equals(normalized)) {
                                        known = true;
                                        break;
                                    }
                                }

                                // reasons outside the list are looked up by their raw name
                                if (!known) {
                                    // Gets the raw reason string, so "auto_start" is normalized to
                                    // "autostart", matches, and skips this lookup; "resume"
                                    // reaches it unchanged.
                                    MappingUtils.adPlayReasonFromName(reason);
                                }
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The lowercase adschedule key is read here, unlike case 10's adSchedule.
                        // When present it must be a JSON object, and parseBreakItem runs outside
                        // any try, so its exceptions propagate.
                        if (params.has("adschedule")) {
                            JSONObject jsonSchedule = params.getJSONObject("adschedule");
                            CommonUtils.parseBreakItem(jsonSchedule);
                        }

                        // LevelEvent receives the numeric old state produced by
                        // playerStateFromName.
                        return new LevelEvent(c, oldState);
                    }

                    case 13: {
                        // The ad position is parsed first and then the client type; tag is
                        // required and offset defaults to the empty string.
                        int c2 = SharedHelper.parseAdPosition(params);
                        SharedHelper.parseClientType(params);
                        String offset = params.optString("offset", "");
                        String tag = params.getString("tag");
                        return new HideEvent(c);
                    }

                    case 14: {
                        String tag2 = params.getString("tag");
                        int client = SharedHelper.parseClientType(params);
                        // adbreaks must be an array. Each element is parsed on its own, so one bad
                        // break is printed and skipped while the others are still added.
                        JSONArray adSchedule = params.getJSONArray("adbreaks");
                        ArrayList schedule = new ArrayList();

                        for(int idx = 0; idx < adSchedule.length(); ++idx) {
                            try {
                                schedule.add(ConfigHelpers.parseVmapConfig(adSchedule.getJSONObject(idx)));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        return new ExpandEvent(c);
                    }

                    case 15: {
                        int client = SharedHelper.parseClientType(params);
                        // Both creativetype and tag are required; only creativetype is handed to
                        // TitleEvent.
                        String creativetype = params.getString("creativetype");
                        String tag = params.getString("tag");
                        return new TitleEvent(c, creativetype);
                    }

                    case 16: {
                        // tag and creativetype are required even though CollapseEvent receives
                        // only c.
                        String tag = params.getString("tag");
                        String creativetype = params.getString("creativetype");
                        return new CollapseEvent(c);
                    }

                    case 17: {
                        int client = SharedHelper.parseClientType(params);
                        String creativetype = params.optString("creativetype", (String)null);
                        // duration and position are required doubles (getDouble throws when
                        // absent), and both go to SizeEvent in that order.
                        double duration = params.getDouble("duration");
                        double position = params.getDouble("position");
                        int sequence = params.optInt("sequence", -1);
                        String tag = params.getString("tag");
                        return new SizeEvent(c, duration, position);
                    }

                    // These two events need no payload fields at all.
                    case 18:
                        return new FlipEvent(c);

                    case 19:
                        return new RotateEvent(c);

                    case 20: {
                        JSONObject adSchedule = null;
                        // The schedule is read only when present and must then be an object;
                        // skipoffset, if present, must be an int.
                        if (params.has("adschedule")) {
                            adSchedule = params.getJSONObject("adschedule");
                        }

                        if (params.has("skipoffset")) {
                            params.getInt("skipoffset");
                        }

                        String id = params.optString("id", (String)null);
                        String tag = params.optString("tag", (String)null);
                        SharedHelper.parseClientType(params);
                        SharedHelper.parseAdPosition(params);
                        String offset = params.optString("offset", (String)null);
                        // Pod item and count default to 0 here, while case 10 defaults them to -1.
                        int podItem = params.optInt("witem", 0);
                        int podCount = params.optInt("wcount", 0);
                        String adBreakId = params.optString("adBreakId", (String)null);
                        String adPlayId = params.optString("adPlayId", (String)null);
                        // viewable defaults to 1, so a missing key counts as viewable; only 0 or a
                        // negative value yields false.
                        boolean viewable = params.optInt("viewable", 1) > 0;
                        String adType = params.optString("creativetype", (String)null);
                        String type = params.optString("type", (String)null);
                        ActionHandler item = new SelectEvent(c);
                        // This block runs only when the schedule object itself holds a nested
                        // adschedule key. Anything it raises is printed, and the SelectEvent built
                        // above is returned unchanged.
                        if (adSchedule != null && adSchedule.has("adschedule")) {
                            try {
                                CommonUtils.parseBreakItem(adSchedule);
                                // the parsed schedule never has the expected type
                                throw new ClassCastException();
                            } catch (JSONException | ClassCastException ex) {
                                ex.printStackTrace();
                            }
                        }

                        return item;
                    }

                    case 21: {
                        int type = SharedHelper.parseClientType(params);
                        // tag is required. The optional type key is read into adId, and xml
                        // defaults to the empty string.
                        String vastTag = params.getString("tag");
                        String adId = params.optString("type", (String)null);
                        String xml = params.optString("xml", "");
                        return new ShareEvent(c);
                    }

                    case 22: {
                        int client = SharedHelper.parseClientType(params);
                        String adBreakId = params.optString("adBreakId", (String)null);
                        String adPlayId = params.optString("adPlayId", (String)null);
                        String offset = params.optString("offset", "");
                        String id = params.optString("id", (String)null);
                        // tag is required here, while adBreakId and adPlayId are optional, which
                        // is the reverse of case 10.
                        String tag = params.getString("tag");
                        int position = SharedHelper.parseAdPosition(params);
                        int adSequenceNumber = params.optInt("sequence", -1);
                        int adPodItem = params.optInt("witem", 0);
                        int adPodCount = params.optInt("wcount", 0);
                        String adSystem = params.optString("adsystem", (String)null);
                        // When present, the schedule must be an object, and parseBreakItem runs
                        // unguarded, so its errors propagate.
                        if (params.has("adschedule")) {
                            JSONObject adSchedule = params.getJSONObject("adschedule");
                            CommonUtils.parseBreakItem(adSchedule);
                        }

                        // timeLoading and type are required, so MuteEvent is built only for
                        // payloads that carry both.
                        int timeLoaded = params.getInt("timeLoading");
                        String type = params.getString("type");
                        return new MuteEvent(c);
                    }
                }
                // Reached only by ad events that no case handles.
                return null;

            case 1: {
                switch (AudioEventSwitchMap.$SwitchMap$event$AudioEvent[((AudioEvent)player).ordinal()]) {
                    case 1: {
                        ArrayList<TrackInfo> list = null;
                        // list stays null when the payload has no tracks array, so GroupEvent can
                        // tell "no list" from an empty one.
                        JSONArray jsonArray = params.optJSONArray("tracks");
                        if (jsonArray != null) {
                            list = new ArrayList();

                            for(int i = 0; i < jsonArray.length(); ++i) {
                                // getJSONObject throws JSONException for a non-object element,
                                // which ends the whole call instead of skipping the track.
                                JSONObject trackObj = jsonArray.getJSONObject(i);
                                TrackInfo trackInfo = null;
                                if (trackObj != null) {
                                    // Every track field is optional: strings default to empty and
                                    // both flags to false.
                                    String name = trackObj.optString("name");
                                    String lang = trackObj.optString("language");
                                    String group = trackObj.optString("groupid");
                                    boolean def = trackObj.optBoolean("defaulttrack", false);
                                    boolean auto = trackObj.optBoolean("autoselect", false);
                                    trackInfo = new TrackInfo(name, lang, group, def, auto);
                                }

                                list.add(trackInfo);
                            }
                        }

                        // currentTrack defaults to -1 here, while the case 2 event defaults it to
                        // 0.
                        int track = params.optInt("currentTrack", -1);
                        return new GroupEvent(c, list, track);
                    }
                    case 2:
                        return new HeightEvent(c, params.optInt("currentTrack", 0));

                    default:
                        return null;
                }
            }

            case 2: {
                switch (BufferEventTypeSwitchMap.$SwitchMap$event$BufferEventType[((BufferEventType)player).ordinal()]) {
                    case 1: {
                        // All three fields are optional and default to 0, so a bare payload still
                        // yields an event.
                        int bufferPercent = params.optInt("bufferPercent", 0);
                        double position = params.optDouble("position", 0.0D);
                        double duration = params.optDouble("duration", 0.0D);
                        return new TransformEvent(c, bufferPercent, position, duration);
                    }
                    default:
                        return null;
                }
            }

            case 3: {
                switch (CaptionsEventSwitchMap.$SwitchMap$event$CaptionsEvent[((CaptionsEvent)player).ordinal()]) {
                    case 1: {
                        // The payload is serialized so that it can be reparsed below, first as an
                        // object and then, on failure, as an array.
                        String payload = params.toString();
                        Object json = null;
                        JSONArray trackList = null;

                        try {
                            json = new JSONObject(payload);
                            // trackList stays null if the reparsed object has no tracks array;
                            // that null is what reaches the next call.
                            trackList = ((JSONObject) json).optJSONArray("tracks");
                        } catch (JSONException jse) {
                            json = null;
                            jse.printStackTrace();
                        }

                        // The array fallback is tried only when the object parse failed, not when
                        // the object parsed but lacked tracks.
                        if (json == null) {
                            // It's possible that we got a raw JSONArray of tracks,
                            // use that instead of the JSONObject with "tracks" array
                            try {
                                trackList = new JSONArray(payload);
                            } catch (JSONException jse) {
                                jse.printStackTrace();
                            }
                        }

                        ArrayList items = h_2.a(trackList);
                        // The track index defaults to -1 for the list event, while case 2 uses 0.
                        int track = params.optInt("track", -1);

                        return new ItemsCountEvent(c, items, track);
                    }
                    case 2: {
                        int track = params.optInt("track", 0);
                        return new CountEvent(c, track);
                    }
                    default:
                        return null;
                }
            }

            case 4: {
                switch (AudioEventTypeSwitchMap.$SwitchMap$event$AudioEventType[((AudioEventType)player).ordinal()]) {
                    case 1: {
                        // Only the active flag reaches FlagEvent. Both flags default to false and
                        // deviceName to the empty string.
                        params.optBoolean("available", false);
                        boolean isActive = params.optBoolean("active", false);
                        String deviceName = params.optString("deviceName", "");
                        return new FlagEvent(c, isActive);
                    }
                    default:
                        return null;
                }
            }

            case 5: {
                switch (ControlsEventSwitchMap.$SwitchMap$event$ControlsEvent[((ControlsEvent)player).ordinal()]) {
                    case 1: {
                        // A missing controls key counts as disabled.
                        boolean enabled = params.optBoolean("controls", false);
                        return new EnabledEvent(c, enabled);
                    }

                    case 2:
                        return new PlaceholderEvent(c);

                    case 3: {
                        // visible is required: getBoolean throws JSONException when the key is
                        // absent or not a boolean.
                        boolean visible = params.getBoolean("visible");
                        return new VisibilityEvent(c, visible);
                    }

                    default:
                        return null;
                }
            }

            case 6: {
                switch (SetupEventSwitchMap.$SwitchMap$event$SetupEvent[((SetupEvent)player).ordinal()]) {
                    case 1: {
                        // setupTime is optional with a default of 0.0.
                        double setup = params.optDouble("setupTime", 0.0D);
                        return new CloseEvent(c);
                    }

                    case 2: {
                        // The message defaults to the empty string and the code to -1, and both
                        // pass to NoteEvent.
                        String noteMsg = params.optString("message", "");
                        int noteCode = params.optInt("code", -1);
                        return new NoteEvent(c, noteMsg, noteCode);
                    }

                    default:
                        return null;
                }
            }

            case 7: {
                switch (MetaEventSwitchMap.$SwitchMap$event$MetaEvent[((MetaEvent)player).ordinal()]) {
                    case 1:
                        // metadata is required and must be an object; the returned PauseEvent
                        // carries only c.
                        JSONObject jsonMetadata = params.getJSONObject("metadata");
                        FeedCallbacks.mediaInfoFromJson(jsonMetadata);
                        return new PauseEvent(c);

                    default:
                        return null;
                }
            }

            case 8: {
                switch (LifecycleEventSwitchMap.$SwitchMap$event$LifecycleEvent[((LifecycleEvent)player).ordinal()]) {
                    // Lifecycle events take nothing from the payload.
                    case 1:
                        return new FinishEvent(c);

                    case 2:
                        return new RetryEvent(c);

                    default:
                        return null;
                }
            }

            case 9: {
                switch (PlaybackEventSwitchMap.$SwitchMap$event$PlaybackEvent[((PlaybackEvent)player).ordinal()]) {
                    case 1: {
                        // oldstate is required and upper-cased with Locale.US before lookup, so a
                        // missing or unknown state fails the call.
                        MappingUtils.playerStateFromName(params.getString("oldstate").toUpperCase(Locale.US));
                        int[] types = IntValueHelper.values(11);

                        // The loop stops at the first interaction type whose name equals
                        // playReason exactly; the key is read only when present.
                        for(int t : types) {
                            if (params.has("playReason")) {
                                String reason = params.getString("playReason");
                                if (MappingUtils.getInteractionTypeName(t).equals(reason)) {
                                    break;
                                }
                            }
                        }

                        return new SkipEvent(c);
                    }

                    case 2: {
                        MappingUtils.playerStateFromName(params.getString("oldstate").toUpperCase(Locale.US));
                        // Same pattern as case 1, using eight values and the pauseReason key.
                        int[] ints = IntValueHelper.values(8);

                        for(int i : ints) {
                            if (params.has("pauseReason")) {
                                String pauseReason = params.getString("pauseReason");
                                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.b(i).equals(pauseReason)) {
                                    break;
                                }
                            }
                        }

                        return new CancelEvent(c);
                    }

                    case 3: {
                        String oldState_Set = params.getString("oldstate").toUpperCase(Locale.US);
                        MappingUtils.playerStateFromName(oldState_Set);
                        // The reason is required, and it is upper-cased with Locale.US before the
                        // check, so "stalled" passes as "STALLED".
                        String bufferReason = params.getString("reason").toUpperCase(Locale.US);
                        // only names of BufferReason constants are accepted
                        if (bufferReason == null) {
                            throw new NullPointerException("Name is null");
                        }
                        // Any other name, such as "SEEKING", throws IllegalArgumentException with
                        // the name appended to the message, and no event is returned.
                        if (!bufferReason.equals("LOADING") && !bufferReason.equals("COMPLETE") && !bufferReason.equals("STALLED")
                                && !bufferReason.equals("ERROR")) {
                            throw new IllegalArgumentException("No enum constant com.jwplayer.pub.api.events.BufferReason.".concat(bufferReason));
                        }
                        return new ZoomEvent(c);
                    }

                    // Only the old state is validated; StopEvent receives just c.
                    case 4: {
                        String oldState_Set = params.getString("oldstate").toUpperCase(Locale.US);
                        MappingUtils.playerStateFromName(oldState_Set);
                        return new StopEvent(c);
                    }

                    case 5:
                        return new ResetEvent(c);

                    case 6: {
                        // loadTime is optional with a default of 0.0.
                        double loadTime = params.optDouble("loadTime", 0.0D);
                        return new StartEvent(c);
                    }

                    case 7: {
                        String retryMsg = params.optString("message", "");
                        // exceptionIdentifier and code both default to -1, so RetryableRequest
                        // receives message, identifier and code in that order.
                        int retryCode = params.optInt("exceptionIdentifier", -1);
                        int code = params.optInt("code", -1);
                        return new RetryableRequest(c, retryMsg, retryCode, code);
                    }

                    case 8: {
                        String timeoutMsg = params.optString("message", "");
                        int timeoutCode = params.optInt("code", -1);
                        // TimeoutErrorEvent receives null for its second string argument.
                        return new TimeoutErrorEvent(c, timeoutMsg, (String)null, timeoutCode);
                    }

                    case 9: {
                        // playbackRate is required; a missing rate throws JSONException instead of
                        // defaulting.
                        double speed = params.getDouble("playbackRate");
                        return new ScaleEvent(c, speed);
                    }

                    default:
                        return null;
                }
            }

            case 10: {
                switch (LevelsEventSwitchMap.$SwitchMap$event$LevelsEvent[((LevelsEvent)player).ordinal()]) {
                    case 1: {
                        // levels stays null when the key is absent. Each element must be an object
                        // and is converted by FragmentFactory.formatFromJson.
                        JSONArray qualities = params.optJSONArray("levels");
                        int currentQuality = params.optInt("currentQuality", -1);
                        ArrayList<VideoFormat> levels = null;
                        if (qualities != null) {
                            levels = new ArrayList();

                            for(int i = 0; i < qualities.length(); ++i) {
                                VideoFormat f = FragmentFactory.formatFromJson(qualities.getJSONObject(i));
                                levels.add(f);
                            }
                        }

                        return new ListEvent(c, levels, currentQuality);
                    }
                    case 2:
                        // currentQuality defaults to 0 for the change event, while the list event
                        // above uses -1.
                        return new PositionEvent(c, params.optInt("currentQuality", 0));
                    case 3: {
                        String action = params.optString("mode");
                        // Any mode other than "manual" (compared ignoring case), including a
                        // missing one, maps to 1.
                        int userAction = action.equalsIgnoreCase("manual") ? 2 : 1;
                        String reasonName = params.optString("reason");
                        int reason;
                        // Reasons map ignoring case: "Initial Choice" gives 1, "auto" gives 2,
                        // "API" gives 3, and anything else, including the empty default, gives 4.
                        if (reasonName.equalsIgnoreCase("initial choice")) {
                            reason = 1;
                        } else if (reasonName.equalsIgnoreCase("api")) {
                            reason = 3;
                        } else if (reasonName.equalsIgnoreCase("auto")) {
                            reason = 2;
                        } else {
                            reason = 4;
                        }

                        // optJSONObject yields null when level is absent, and that null is handed
                        // straight to formatFromJson.
                        VideoFormat lvl = FragmentFactory.formatFromJson(params.optJSONObject("level"));
                        return new RangeEvent(c, userAction, reason, lvl);
                    }
                    default:
                        return null;
                }
            }

            case 11: {
                switch (ControlModeSwitchMap.$SwitchMap$event$ControlMode[((ControlMode)player).ordinal()]) {
                    case 1:
                        // A missing fullscreen key counts as false.
                        boolean fullscreen = params.optBoolean("fullscreen", false);
                        return new LoadedFlagEvent(c, fullscreen);
                    default:
                        return null;
                }
            }

            case 12: {
                switch (SeekEventSwitchMap.$SwitchMap$event$SeekEvent[((SeekEvent)player).ordinal()]) {
                    case 1: {
                        // Both values default to 0.0; DurationEvent receives the offset, not the
                        // position.
                        double position = params.optDouble("position", 0.0D);
                        double offset = params.optDouble("offset", 0.0D);
                        return new DurationEvent(c, offset);
                    }

                    case 2: {
                        // Only the position is read, and it defaults to 0.0.
                        double time = params.optDouble("position", 0.0D);
                        return new DistanceEvent(c, time);
                    }

                    case 3: {
                        // position and duration both default to 0.0 and pass to CoordinateEvent in
                        // that order.
                        double sought = params.optDouble("position", 0.0D);
                        double duration = params.optDouble("duration", 0.0D);
                        return new CoordinateEvent(c, sought, duration);
                    }

                    default:
                        return null;
                }
            }

            case 13: {
                switch (RepeatModeSwitchMap.$SwitchMap$event$RepeatMode[((RepeatMode)player).ordinal()]) {
                    case 1:
                        // viewable defaults to 0 here, so a missing key means not on stage; case
                        // 20 of the ad branch defaults the same key to 1.
                        boolean isOnStage = params.optInt("viewable", 0) > 0;
                        return new HighlightEvent(c, isOnStage);
                    default:
                        return null;
                }
            }

            default:
                // Reached for any kind outside 0 to 13, so a stray kind value leads to a
                // VolumeEvent cast.
                switch (VolumeEventSwitchMap.$SwitchMap$event$VolumeEvent[((VolumeEvent)player).ordinal()]) {
                    case 1: {
                        // A missing mute key counts as unmuted.
                        boolean mute = params.optBoolean("mute", false);
                        return new ToggleEvent(c, mute);
                    }

                    case 2: {
                        // volume is required as an integer; a missing or non-numeric value throws
                        // JSONException.
                        int volume = params.getInt("volume");
                        return new WidthEvent(c, volume);
                    }

                    default:
                        return null;
                }
          }
        }
    }
