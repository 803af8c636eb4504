/*
 * Builds the map of page-tracking parameters for one screen, picked by the kind value fixed at
 * construction. buildExtraData runs one when branch per kind, mixing constant strings with values
 * read from cloneBundle, while kind 1 copies the caller's extraData instead. Several branches
 * start from b_2.s and then add keys, while others fill a new HashMap directly. isValid adds one
 * extra check for kind 0 on top of the inherited check and otherwise defers to the superclass.
 */
package app.analytics

import android.content.Context
import android.text.TextUtils
import app.error.MappingUtils
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import java.util.Locale

/**
 * kind selects the branch in both overrides: values 0 through 28 each have their own branch, and
 * every other value, negatives included, falls through to the search branch at the end. The
 * superclass always receives 0 as its constructor argument, whatever kind is.
 */
class PageParamsBuilder(val kind: Int) : TrackingEvent(0) {
    /**
     * Returns the parameters for the screen chosen by kind; only kind 1 can return null.
     * cloneBundle supplies section, page id, tactic and subsource values for the branches that
     * copy them, and extraData is read only by kind 1.
     */
    override fun buildExtraData(
        context: Context,
        cloneBundle: Map<String, Any?>,
        extraData: Any?
    ): Map<String, Any?>? {
        // The branches overlap heavily: kinds 2 to 4 differ only in tactic, 8, 9 and 11 only in
        // page type, 18 to 20 only in form page, and 22 and 23 only in page id and form page, so a
        // change to one screen's shared keys usually needs the same change in its siblings.
        when (kind) {
            0 -> {
                val hashMap = HashMap<String, Any?>(9)
                hashMap["internal_subsource"] = "homescreen"
                // No emptiness check here, unlike kinds 5, 6, 10, 12, 14 and 15: a missing section
                // still creates the key, with a null value, because HashMap accepts null values.
                hashMap["internal_section"] = cloneBundle["internal_section"]
                hashMap["internal_page_type"] = "stage_detail"
                hashMap["internal_tactic"] = "daily_tip"
                // The value stored as the stage name is whatever copyEntry returns for these
                // arguments, with the page id keys passed as source and target; isValid later
                // checks a stage name for kind 0, but reads it from cloneBundle rather than from
                // this map.
                hashMap["internal_content_stage_name"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_page_id",
                    hashMap,
                    "internal_page_id",
                    "internal_content_stage_name"
                )
                return hashMap
            }
            1 -> {
                // Returns a copy of the given parameters, or null when there are none
                val params = extraData as Map<String, Any?>?
                if (params == null) {
                    return null
                }
                // The unchecked cast above throws ClassCastException when extraData is non-null
                // but not a Map; generic arguments are not checked at runtime, so wrong key types
                // pass silently. LinkedHashMap keeps the iteration order of params, and because it
                // is a new map, later edits to the result do not reach the caller's map.
                val copy = LinkedHashMap<String, Any?>()
                copy.putAll(params)
                return copy
            }
            // Kinds 2, 3 and 4 share the homescreen and preg pair and the stage-detail page type,
            // and fill the stage name the same way as kind 0; only the tactic differs: highlights,
            // your_body or your_baby.
            2 -> {
                val hashMap2 = b_2.s(
                    "internal_subsource",
                    "homescreen",
                    "internal_section",
                    "preg",
                    9
                )
                hashMap2["internal_page_type"] = "stage_detail"
                hashMap2["internal_tactic"] = "highlights"
                hashMap2["internal_content_stage_name"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_page_id",
                    hashMap2,
                    "internal_page_id",
                    "internal_content_stage_name"
                )
                return hashMap2
            }
            3 -> {
                val yourBodyParam = b_2.s(
                    "internal_subsource",
                    "homescreen",
                    "internal_section",
                    "preg",
                    9
                )
                yourBodyParam["internal_page_type"] = "stage_detail"
                yourBodyParam["internal_tactic"] = "your_body"
                yourBodyParam["internal_content_stage_name"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_page_id",
                    yourBodyParam,
                    "internal_page_id",
                    "internal_content_stage_name"
                )
                return yourBodyParam
            }
            4 -> {
                val yourBabyParam = b_2.s(
                    "internal_subsource",
                    "homescreen",
                    "internal_section",
                    "preg",
                    9
                )
                yourBabyParam["internal_page_type"] = "stage_detail"
                yourBabyParam["internal_tactic"] = "your_baby"
                yourBabyParam["internal_content_stage_name"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_page_id",
                    yourBabyParam,
                    "internal_page_id",
                    "internal_content_stage_name"
                )
                return yourBabyParam
            }
            5 -> {
                val videoPlayerParams = HashMap<String, Any?>(6)
                videoPlayerParams["internal_subsource"] = "homescreen"
                // TextUtils.isEmpty is true for both null and "", so an absent or empty section is
                // left out of the map rather than written as null or empty. The cast throws if the
                // stored value is not a CharSequence, so only strings or other CharSequences can
                // sit under that key.
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    videoPlayerParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                videoPlayerParams["internal_page_type"] = "video_player"
                // Copied without any check, so a missing page id yields a key with a null value.
                videoPlayerParams["internal_page_id"] = cloneBundle["internal_page_id"]
                return videoPlayerParams
            }
            6 -> {
                val allReactionParams = HashMap<String, Any?>(7)
                allReactionParams["internal_subsource"] = "community"
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    allReactionParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                allReactionParams["internal_page_type"] = "all_reactions"
                // Here the roles swap compared with the stage branches: copyEntry is given the
                // tactic keys as source and target, and its result is stored as the page id.
                allReactionParams["internal_page_id"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_tactic",
                    allReactionParams,
                    "internal_tactic",
                    "internal_page_id"
                )
                return allReactionParams
            }
            7 -> {
                val reactionLoggedParams = HashMap<String, Any?>(5)
                // No page type or subsource is assigned directly in this branch; the section comes
                // from copyEntry called with the subsource keys, and the page id is copied
                // unchanged.
                reactionLoggedParams["internal_section"] = MappingUtils.copyEntry(
                    cloneBundle,
                    "internal_subsource",
                    reactionLoggedParams,
                    "internal_subsource",
                    "internal_section"
                )
                reactionLoggedParams["internal_page_id"] =
                    cloneBundle["internal_page_id"]
                return reactionLoggedParams
            }
            // Kinds 8, 9 and 11 share the community and community_home pair and differ only in
            // page type: all_groups_list, bookmarks or discover.
            8 -> {
                val allGroupsPageParams = b_2.s(
                    "internal_subsource",
                    "community",
                    "internal_section",
                    "community_home",
                    5
                )
                allGroupsPageParams["internal_page_type"] = "all_groups_list"
                return allGroupsPageParams
            }
            9 -> {
                val bookmarksPageParams = b_2.s(
                    "internal_subsource",
                    "community",
                    "internal_section",
                    "community_home",
                    5
                )
                bookmarksPageParams["internal_page_type"] = "bookmarks"
                return bookmarksPageParams
            }
            10 -> {
                val createDiscussionParams = b_2.s(
                    "internal_subsource",
                    "community",
                    "internal_page_type",
                    "create_discussion",
                    6
                )
                // The page id is a constant here, unlike kinds 12 to 14, which derive it from
                // cloneBundle; the section is still added only when non-empty.
                createDiscussionParams["internal_page_id"] =
                    "create_discussion"
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    createDiscussionParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                return createDiscussionParams
            }
            11 -> {
                val discoverTabParams = b_2.s(
                    "internal_subsource",
                    "community",
                    "internal_section",
                    "community_home",
                    5
                )
                discoverTabParams["internal_page_type"] = "discover"
                return discoverTabParams
            }
            12 -> {
                val discussionScreenParams = HashMap<String, Any?>(6)
                discussionScreenParams["internal_subsource"] = "community"
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    discussionScreenParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                discussionScreenParams["internal_page_type"] = "discussion"
                // The page id is written only when cloneBundle holds a non-empty one. Locale.US
                // keeps the output the same on every device locale, and %1$s inserts the value's
                // text: a page id of "42" gives "discussion_42", while null or "" leaves the key
                // out entirely.
                if (!TextUtils.isEmpty(cloneBundle["internal_page_id"] as CharSequence?)) {
                    discussionScreenParams["internal_page_id"] =
                        String.format(
                            Locale.US,
                            "discussion_%1\$s",
                            cloneBundle["internal_page_id"]
                        )
                }
                return discussionScreenParams
            }
            13 -> {
                val listScreenParams = b_2.s(
                    "internal_subsource",
                    "community",
                    "internal_section",
                    "community_home",
                    6
                )
                listScreenParams["internal_page_type"] = "category_list"
                // Same pattern with a list prefix: a page id of "7" gives "list_7". Unlike kinds
                // 12 and 14, the section comes from the b_2.s call, not from cloneBundle.
                if (!TextUtils.isEmpty(cloneBundle["internal_page_id"] as CharSequence?)) {
                    listScreenParams["internal_page_id"] =
                        String.format(
                            Locale.US,
                            "list_%1\$s",
                            cloneBundle["internal_page_id"]
                        )
                }
                return listScreenParams
            }
            14 -> {
                val groupScreenParams = HashMap<String, Any?>(6)
                groupScreenParams["internal_subsource"] = "community"
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    groupScreenParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                groupScreenParams["internal_page_type"] = "group"
                // A page id of "abc" becomes "group_abc"; an empty or missing one leaves the key
                // out, so consumers must handle a group page without a page id.
                if (!TextUtils.isEmpty(cloneBundle["internal_page_id"] as CharSequence?)) {
                    groupScreenParams["internal_page_id"] =
                        String.format(
                            Locale.US,
                            "group_%1\$s",
                            cloneBundle["internal_page_id"]
                        )
                }
                return groupScreenParams
            }
            15 -> {
                val photoDetailParams = HashMap<String, Any?>(6)
                photoDetailParams["internal_subsource"] = "community"
                if (!TextUtils.isEmpty(cloneBundle["internal_section"] as CharSequence?)) {
                    photoDetailParams["internal_section"] =
                        cloneBundle["internal_section"]
                }
                photoDetailParams["internal_page_type"] =
                    "ugc_photo_detail"
                // Page type and page id are both constants, so every photo detail screen reports
                // the same ugc_detail id; only the section varies with cloneBundle.
                photoDetailParams["internal_page_id"] = "ugc_detail"
                return photoDetailParams
            }
            16 -> {
                val completeProfileParams1 = b_2.s(
                    "internal_subsource",
                    "settings",
                    "internal_tactic",
                    "settings",
                    9
                )
                // Settings is passed as the tactic above and is also set here as the section, so
                // both keys carry the same value.
                completeProfileParams1["internal_section"] = "settings"
                completeProfileParams1["internal_page_type"] = "complete_profile"
                completeProfileParams1["internal_page_id"] = "complete_profile"
                completeProfileParams1["internal_form_id"] =
                    "wte_android_complete_profile"
                return completeProfileParams1
            }
            17 -> {
                // Kinds 17 and 24 return the b_2.s result directly, adding no keys of their own;
                // their subsource is "login", which is a different string from the "log_in" used
                // by kinds 21 to 23 and 25.
                return b_2.s(
                    "internal_subsource",
                    "login",
                    "internal_page_type",
                    "create_new_password",
                    3
                )
            }
            18 -> {
                val createPasswordParams = b_2.s(
                    "internal_subsource",
                    "registration",
                    "internal_page_type",
                    "registration",
                    6
                )
                // Kinds 18, 19 and 20 share the registration pair and form id; the form page alone
                // tells password, username and combined username-and-password screens apart.
                createPasswordParams["internal_form_id"] =
                    "complete_profile"
                createPasswordParams["internal_form_page"] =
                    "create_password"
                return createPasswordParams
            }
            19 -> {
                val createUsernameParams = b_2.s(
                    "internal_subsource",
                    "registration",
                    "internal_page_type",
                    "registration",
                    6
                )
                createUsernameParams["internal_form_id"] =
                    "complete_profile"
                createUsernameParams["internal_form_page"] =
                    "create_username"
                return createUsernameParams
            }
            20 -> {
                val beginParams20 = b_2.s(
                    "internal_subsource",
                    "registration",
                    "internal_page_type",
                    "registration",
                    6
                )
                beginParams20["internal_form_id"] =
                    "complete_profile"
                beginParams20["internal_form_page"] =
                    "create_username_password"
                return beginParams20
            }
            21 -> {
                val enterCodeScreenParams = b_2.s(
                    "internal_subsource",
                    "log_in",
                    "internal_section",
                    "log_in",
                    10
                )
                // The tactic comes straight from cloneBundle with no emptiness check, so a missing
                // tactic is stored as null; this is the only log-in branch that reads cloneBundle
                // at all.
                enterCodeScreenParams["internal_tactic"] = cloneBundle["internal_tactic"]
                enterCodeScreenParams["internal_page_type"] = "log_in"
                enterCodeScreenParams["internal_page_id"] = "password_reset_enter_code"
                enterCodeScreenParams["internal_form_id"] =
                    "wte_android_reset_password_v1"
                enterCodeScreenParams["internal_form_page"] = "enter_code"
                return enterCodeScreenParams
            }
            22 -> {
                val emailScreenParams = b_2.s(
                    "internal_subsource",
                    "log_in",
                    "internal_section",
                    "log_in",
                    10
                )
                // Kinds 22 and 23 use the same form id and differ only in page id and form page,
                // marking the email and password steps of one login form.
                emailScreenParams["internal_page_type"] = "log_in"
                emailScreenParams["internal_page_id"] = "login_email_enter_screen"
                emailScreenParams["internal_form_id"] =
                    "wte_android_login_v1"
                emailScreenParams["internal_form_page"] = "login_email"
                return emailScreenParams
            }
            23 -> {
                val passwordScreenParams = b_2.s(
                    "internal_subsource",
                    "log_in",
                    "internal_section",
                    "log_in",
                    10
                )
                passwordScreenParams["internal_page_type"] = "log_in"
                passwordScreenParams["internal_page_id"] = "login_password_enter_screen"
                passwordScreenParams["internal_form_id"] =
                    "wte_android_login_v1"
                passwordScreenParams["internal_form_page"] = "login_password"
                return passwordScreenParams
            }
            24 -> {
                return b_2.s(
                    "internal_subsource",
                    "login",
                    "internal_page_type",
                    "send_code",
                    3
                )
            }
            25 -> {
                val verifyAccountScreenParams = b_2.s(
                    "internal_subsource",
                    "log_in",
                    "internal_section",
                    "verify_account",
                    10
                )
                // Unlike 21 to 23, the section passed above is verify_account rather than log_in,
                // while the page type stays log_in.
                verifyAccountScreenParams["internal_page_type"] = "log_in"
                verifyAccountScreenParams["internal_page_id"] = "verify_account"
                verifyAccountScreenParams["internal_form_id"] =
                    "wte_android_verify_account_v1"
                verifyAccountScreenParams["internal_form_page"] =
                    "verify_account"
                return verifyAccountScreenParams
            }
            26 -> {
                val contentParams = b_2.s(
                    "internal_subsource",
                    "search",
                    "internal_section",
                    "content_results",
                    6
                )
                // All search branches use the keyword tactic; kind 26 reports its own page type,
                // content_results, while 27 and 28 share search_results and differ only in
                // section.
                contentParams["internal_page_type"] =
                    "content_results"
                contentParams["internal_tactic"] = "keyword"
                return contentParams
            }
            27 -> {
                val searchResultsDiscussionParams = b_2.s(
                    "internal_subsource",
                    "search",
                    "internal_section",
                    "search_discussion_results",
                    6
                )
                searchResultsDiscussionParams["internal_page_type"] =
                    "search_results"
                searchResultsDiscussionParams["internal_tactic"] = "keyword"
                return searchResultsDiscussionParams
            }
            28 -> {
                val searchResultsGroupParams = b_2.s(
                    "internal_subsource",
                    "search",
                    "internal_section",
                    "search_group_results",
                    6
                )
                searchResultsGroupParams["internal_page_type"] =
                    "search_results"
                searchResultsGroupParams["internal_tactic"] = "keyword"
                return searchResultsGroupParams
            }
            else -> {
                // Reached for every kind outside 0 to 28, so a new screen added without its own
                // branch silently reports the generic search page here instead of failing.
                val afSearchParams = b_2.s(
                    "internal_subsource",
                    "search",
                    "internal_section",
                    "search",
                    5
                )
                afSearchParams["internal_page_type"] = "search"
                return afSearchParams
            }
        }
    }

    /**
     * Validity depends on kind only for 0; every other kind gives exactly the superclass result.
     */
    override fun isValid(
        context: Context,
        cloneBundle: Map<String, Any?>,
        args: Any?
    ): Boolean {
        // Both conditions must hold for kind 0, and && short-circuits, so cloneBundle's stage name
        // is cast and inspected only when the inherited check passes. A stage name of "" or a
        // missing one gives false, and a non-CharSequence value throws ClassCastException.
        if (kind == 0) return super.isValid(
            context,
            cloneBundle,
            args
        ) && !TextUtils.isEmpty(
            cloneBundle["internal_content_stage_name"] as CharSequence?
        )
        // Covers kinds 1 to 28 and every out-of-range kind alike.
        return super.isValid(context, cloneBundle, args)
    }
}
