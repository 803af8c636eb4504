/*
 * Defines the shared names of a content provider under one authority: column names, path-based
 * URIs and MIME type strings for users, children, article feedback, video and survey history,
 * newsletter subscriptions, notification history, memory records, consent snapshots, verification
 * codes and conception tracking, plus the integer and string codes stored in some of those
 * columns. Each table class derives its URI and types from the single uriFactory built from
 * AUTHORITY. The static helpers at the end attach an account to a URI through the "accn" and
 * "acct" query parameters, read that account back, or replace the name with a placeholder.
 * VideoHistory adds its own paging parameters to URIs in the same query-parameter style.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.contracts.ContractUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

public final class WTEContract {
    /**
     * Changing this string changes every URI and MIME type in this contract, because all of them
     * pass through uriFactory.
     */
    public static final String AUTHORITY = "com.zennezo.provider";
    public static final CommunityUris uriFactory = new CommunityUris(AUTHORITY);

    /**
     * Must stay below uriFactory: static fields initialize in textual order, so moving this line
     * first would call baseUri() on a null reference and fail class initialization.
     */
    public static final Uri CONTENT_URI = uriFactory.baseUri();


    /**
     * BIRTHDAY maps to the column "Birthdate", the same string Child.BIRTHDATE uses, and IS_TRYING
     * and SYNC_STATUS also share their column strings with Child.
     */
    public static final class User implements BaseColumns {

        public static final String DATE_CREATED = "DateCreated";

        public static final String S_USER_ID = "sUserId";
        public static final String S_USER_UID = "sUserUid";
        public static final String SCREEN_NAME = "ScreenName";
        public static final String FIRST_NAME = "FirstName";
        public static final String LAST_NAME = "LastName";
        public static final String EMAIL = "Email";
        public static final String ADDRESS1 = "Address1";
        public static final String ADDRESS2 = "Address2";
        public static final String CITY = "City";
        public static final String STATE = "State";
        public static final String ZIP = "Zip";
        public static final String POSTAL_CODE = "PostalCode";
        public static final String BIRTHDAY = "Birthdate";
        public static final String GENDER = "Gender";
        public static final String ADDRESS_STATUS = "AddressStatus";

        public static final String IS_TRYING = "IsTryingToGetPregnant";
        /**
         * The constant name says parent but the stored column is "IsFirstTimeMom", unlike Child's
         * "IsFirstTimeParent", so queries must go through the constant rather than a name built
         * from it.
         */
        public static final String IS_FIRST_TIME_PARENT = "IsFirstTimeMom";

        public static final String SYNC_STATUS = "mSyncStatusId";

        /**
         * One path literal feeds the URI and both MIME type strings, which keeps the three in step
         * only while the literal is written identically in each line.
         */
        public static final Uri CONTENT_URI = uriFactory.contentUri("users");
        public static final String CONTENT_TYPE = uriFactory.contentType("users");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("users");

    }

    public static final class Child implements BaseColumns {

        public static final String CREATE_DATE = "DateCreated";
        public static final String MODIFY_DATE = "DateModified";

        public static final String NAME = "Name";

        public static final String IS_USER_REPORTED_BIRTH = "IsUserReportedBirth";
        public static final String IS_FIRST_TIME_PARENT = "IsFirstTimeParent";
        public static final String HAS_REPORTED_BIRTH = "HasReportedBirth";
        public static final String IS_TRYING = "IsTryingToGetPregnant";
        public static final String CHILDREN_COUNT = "ChildrenCount";

        public static final String BIRTHDATE = "Birthdate";
        public static final String GENDER = "Gender";
        public static final String RELATIONSHIP = "Relationship";
        public static final String BIRTHDATE_EXPECTED = "BirthdateExpected";
        public static final String BIRTH_EXPERIENCE = "BirthExperience";

        public static final String IS_ACTIVE = "IsActive";

        public static final String M_USER_ID = "mUserId";
        public static final String SYNC_STATUS = "mSyncStatusId";

        /**
         * The constant names differ from the stored names here: S_CHILD_ID and S_CHILD_UID map to
         * the sProfileMemberId and sProfileMemberUid columns.
         */
        public static final String S_CHILD_ID = "sProfileMemberId";
        public static final String S_CHILD_UID = "sProfileMemberUid";
        public static final String S_PREGNANCY_UID = "sPregnancyUid";

        public static final Uri CONTENT_URI = uriFactory.contentUri("children");
        public static final String CONTENT_TYPE = uriFactory.contentType("children");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("children");

    }

    /**
     * Uses the same "m" and "f" codes as BabyGender, but its DEFAULT is FEMALE while BabyGender's
     * is MALE, and it has no unknown code.
     */
    public static final class Gender {

        public static final String MALE = "m";
        public static final String FEMALE = "f";
        public static final String DEFAULT = FEMALE;
    }


    /**
     * UNKNOWN is -1 here, while the child-related code sets below use 0 for their unknown value.
     */
    public static final class AddressStatus {
        /**
         * Address status data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Value {
        }

        public static final int UNKNOWN = -1;
        public static final int NOT_PROVIDED = 0;
        public static final int PROVIDED = 1;

        /**
         * Returns PROVIDED only when all three strings are non-null and non-empty; for example "12
         * Oak", "" and "10001" gives NOT_PROVIDED because address2 is empty. UNKNOWN is never
         * returned by this method.
         */
        public static int getAddressStatus(@Nullable String address1, @Nullable String address2,@Nullable String zip) {
            return ((TextUtils.isEmpty(address1) || TextUtils.isEmpty(address2) || TextUtils.isEmpty(zip)) ?
                    NOT_PROVIDED : PROVIDED);
        }
    }

    /**
     * Adds an "unknown" code that Gender lacks; the male and female codes are the same strings as
     * Gender's.
     */
    public static final class BabyGender {
        /**
         * Baby Gender data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface BabyGenderValue {
        }

        public static final String UNKNOWN = "unknown";
        public static final String MALE = "m";
        public static final String FEMALE = "f";
        public static final String DEFAULT = MALE;
    }

    /**
     * Codes run from 0 to 4, with UNKNOWN as 0.
     */
    public static final class BabyRelationship {
        /**
         * Baby relationship data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Relationship {
        }

        public static final int UNKNOWN = 0;
        public static final int MOM = 1;
        public static final int DAD = 2;
        public static final int GRANDPARENT = 3;
        public static final int OTHER = 4;
    }

    /**
     * Codes run from 0 to 6, with UNKNOWN as 0.
     */
    public static final class BabyBirthExperience {
        /**
         * Baby Birth Experience data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface BirthExperience {
        }

        public static final int UNKNOWN = 0;
        public static final int VAGINAL_BIRTH = 1;
        public static final int C_SECTION = 2;
        public static final int VBAC = 3;
        public static final int PARTNER = 4;
        public static final int ADOPTED = 5;
        public static final int SURROGATE = 6;
    }

    /**
     * Codes run from 0 to 6, with UNKNOWN as 0.
     */
    public static final class ConceptionType {
        /**
         * Conception types data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        public static final int UNKNOWN = 0;
        public static final int TYPE_NATURAL = 1;
        public static final int TYPE_IVF = 2;
        public static final int TYPE_IUI = 3;
        public static final int TYPE_SURROGATE = 4;
        public static final int TYPE_EGG_SPERM_DONOR = 5;
        public static final int TYPE_OTHER = 6;
    }

    /**
     * TABLE_NAME doubles as the path segment for the URI and both MIME types, so renaming the
     * table moves the URI with it.
     */
    public static final class ArticleFeedback implements BaseColumns {
        public static final String ARTICLE_ID = "article_id";
        public static final String VOTE_RESULT = "vote_result";
        public static final String DATE_FEEDBACK_VOTED = "date_feedback_voted";
        public static final String USER_LOCAL_ID = "user_id";

        public static final String TABLE_NAME = "article_feedback";

        /**
         * Vote codes: 0 for no and 1 for yes.
         */
        public static final int VOTED_NO = 0;
        public static final int VOTED_YES = 1;

        public static final Uri CONTENT_URI = uriFactory.contentUri(TABLE_NAME);
        public static final String CONTENT_TYPE = uriFactory.contentType(TABLE_NAME);
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType(TABLE_NAME);
    }

    /**
     * Declares no members, so it exposes only the _ID and _COUNT names from BaseColumns and no
     * URI.
     */
    public static final class DailyFeedTracker implements BaseColumns {
    }

    /**
     * Defines no URI or MIME type constants of its own, unlike History, which implements the same
     * interface and declares them.
     */
    public static final class Bookmarks implements ShallowEntryContract {
    }

    public static final class History implements ShallowEntryContract {

        public static final Uri CONTENT_URI = uriFactory.contentUri("history");
        public static final String CONTENT_TYPE = uriFactory.contentType("history");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("history");
    }

    /**
     * Declares no members; only the BaseColumns names are available through it.
     */
    public static final class DoctorQuestionsSelectionState implements BaseColumns {
    }

    public static final class VideoHistory implements BaseColumns {

        /**
         * Kept private so callers add and read the paging parameters only through the four helpers
         * below, which keeps writer and reader on the same key.
         */
        private static final String VPSI_QUERY_PARAM = "VPSI";

        private static final String VPC_QUERY_PARAM = "VPC";

        public static final String USER_LOCAL_ID = "user_id";

        public static final String VIDEO_ID = "video_id";

        public static final String VIDEO_PROVIDER = "video_provider";

        public static final String DATE_WATCHED = "date_watched";

        public static final String TABLE_NAME = "video_history";

        public static final Uri CONTENT_URI = uriFactory.contentUri(TABLE_NAME);

        public static final String CONTENT_TYPE = uriFactory.contentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType(TABLE_NAME);

        /**
         * Mutates and returns the same builder so calls can be chained; a value of 4 appends
         * VPSI=4, and calling it twice appends the key twice.
         */
        public static Uri.Builder addQueryVideoPairStartIdx(@NonNull Uri.Builder builder, int videoPairStartIdx) {
            builder.appendQueryParameter(VPSI_QUERY_PARAM, String.valueOf(videoPairStartIdx));
            return builder;
        }

        /**
         * Works like the start-index helper but writes the VPC key.
         */
        public static Uri.Builder addQueryVideoPairsCount(@NonNull Uri.Builder builder, int videoPairsCount) {
            builder.appendQueryParameter(VPC_QUERY_PARAM, String.valueOf(videoPairsCount));
            return builder;
        }

        /**
         * Passes 0 as the default, while the start-index getter passes -1, so an absent start can
         * be told apart from a start of 0.
         */
        public static int getQueryVideoPairsCount(@NonNull Uri uri) {
            return ContractUtils.getIntQueryParameter(uri, VPC_QUERY_PARAM, 0);
        }

        public static int getQueryVideoPairStartIdx(@NonNull Uri uri) {
            return ContractUtils.getIntQueryParameter(uri, VPSI_QUERY_PARAM, -1);
        }

    }

    /**
     * COUNT maps to the column "views_count", not to a column named count.
     */
    public static final class SurveyViews implements BaseColumns {

        public static final String DATE_VIEWED = "date_viewed";

        public static final String USER_LOCAL_ID = "user_id";

        public static final String SURVEY_ID = "survey_id";

        public static final String COUNT = "views_count";

        public static final String TABLE_NAME = "survey_views";

        public static final Uri CONTENT_URI = uriFactory.contentUri(TABLE_NAME);

        public static final String CONTENT_TYPE = uriFactory.contentType(TABLE_NAME);

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType(TABLE_NAME);
    }

    public static final class NewsletterSubscriptions implements BaseColumns {

        public static final String NL_UID = "nl_uid";

        public static final String USER_LOCAL_ID = "user_id";

        public static final String STATE = "state";

        /**
         * The path is "subscriptions.nl", with a dot, and the class declares no TABLE_NAME, so the
         * table name cannot be read from this contract.
         */
        public static final Uri CONTENT_URI = uriFactory.contentUri("subscriptions.nl");

        public static final String CONTENT_TYPE = uriFactory.contentType("subscriptions.nl");

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("subscriptions.nl");
    }

    public static final class ParentingNotificationHistory implements BaseColumns {
        public static final String NOTIFICATION_KEY = "notification_key";
        public static final String CHILD_LOCAL_ID = "child_id";
        public static final String DATE_FIRED = "date_fired";

        /**
         * The table name uses underscores while the URI path below uses dots, so the two strings
         * are not interchangeable.
         */
        public static final String TABLE_NAME = "parenting_notification_history";

        public static final Uri CONTENT_URI = uriFactory.contentUri("parenting.notification.history");

        public static final String CONTENT_TYPE = uriFactory.contentType("parenting.notification.history");

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("parenting.notification.history");

        /**
         * Builds a notification key of the form "m{month}w{week}d{day}".
         */
        public static String buildKey(@IntRange(from = 1) int month, @IntRange(from = 0) int week, int day) {
            // Month 3, week 0, day 5 gives "m3w0d5". Numbers are not zero-padded, and the letters
            // keep the parts apart. Day has no range annotation, so day -1 gives "d-1".
            return "m" + month + "w" + week + "d" + day;
        }
    }

    public static final class MemoryRecords implements BaseColumns {
        /**
         * Only URI and MIME type constants are declared here; no column names.
         */
        public static final Uri CONTENT_URI = uriFactory.contentUri("memory.records");

        public static final String CONTENT_TYPE = uriFactory.contentType("memory.records");

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("memory.records");
    }

    /**
     * The path "memory.records.merged" gives this class its own URI, separate from MemoryRecords,
     * and it declares the CHILD_UID and PREGNANCY_UID column names.
     */
    public static final class MemoryRecordsView implements BaseColumns {
        public static final String CHILD_UID = "child_uid";
        public static final String PREGNANCY_UID = "pregnancy_uid";

        public static final Uri CONTENT_URI = uriFactory.contentUri("memory.records.merged");

        public static final String CONTENT_TYPE = uriFactory.contentType("memory.records.merged");

        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("memory.records.merged");
    }

    public static final class SyncStatus {
        /**
         * UP_TO_DATE is 0 and DIRTY is 1.
         */
        public static final int UP_TO_DATE = 0;
        public static final int DIRTY = 1;
    }

    public final static class ConsentSnapshots implements BaseColumns {
        public static final String REFERENCE_ID = "ref_id";
        public static final Uri CONTENT_URI = uriFactory.contentUri("consent.snapshots");
        /**
         * The path is "consent.snapshots.orphans", giving a second URI apart from CONTENT_URI, but
         * no matching MIME type constants.
         */
        public static final Uri CONTENT_URI_ORPHANS = uriFactory.contentUri("consent.snapshots" + ".orphans");
        public static final String CONTENT_TYPE = uriFactory.contentType("consent.snapshots");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("consent.snapshots");

        /**
         * Consent snapshot type data type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        /**
         * TYPE_UNKNOWN is -1, and the known types run from 0 to 2.
         */
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_USER_CREATE = 0;
        public static final int TYPE_PROFILE_UPDATE_CHILD = 1;
        public static final int TYPE_PROFILE_UPDATE_TTC = 2;

        public static final String TABLE_NAME = "consent_snapshots";
        public static final String SNAPSHOT = "snapshot";
        public static final String TYPE = "type";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Verification code table contract.
     */
    @Deprecated
    public final static class VerificationCodes implements BaseColumns {

        /**
         * The constant NAME maps to the column "key".
         */
        public static final String NAME = "key";

        public static final String CODE = "code";

        public static final String CREATED_DATE = "date_created";

        public static final String USER_LOCAL_ID = "user_id";

        public static final String ITEM_TYPE = "code_type";
        /**
         * The only code declared for ITEM_TYPE.
         */
        public static final int TYPE_EMAIL_VERIFICATION = 0;

        public static final Uri CONTENT_URI = uriFactory.contentUri("verification");

        public static final String CONTENT_TYPE = uriFactory.contentType("verification");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("verification");
    }

    /**
     * Trying to conceive table contract.
     */
    public static final class TryingToConceive implements BaseColumns {
        public static final String START_DATE = "date_start";
        public static final String CONCEPTION_TYPE = "conception_type";
        public static final String IS_ACTIVE = "is_active";
        public static final String USER_ID = "user_id";
        /**
         * The column string is "sync_status", unlike the "mSyncStatusId" used by User and Child,
         * and IS_ACTIVE is "is_active" rather than Child's "IsActive".
         */
        public static final String SYNC_STATUS = "sync_status";

        public static final Uri CONTENT_URI = uriFactory.contentUri("trying.to.conceive");
        public static final String CONTENT_TYPE = uriFactory.contentType("trying.to.conceive");
        public static final String CONTENT_TYPE_ITEM = uriFactory.contentItemType("trying.to.conceive");

    }

    /**
     * Replaces the account name in the given Uri with a placeholder, keeping the other query parameters.
     */
    @NonNull
    public static Uri anonymizeAccount(@NonNull Uri uri) {
        // getQueryParameter decodes the value and returns only the first "accn" occurrence, or
        // null when absent; TextUtils.isEmpty treats null as empty, so such a uri comes back
        // unchanged.
        String accountName = uri.getQueryParameter("accn");
        if (!TextUtils.isEmpty(accountName)) {
            // The names are copied before clearQuery() so they can still be read afterwards.
            // Removing "accn" keeps it from being re-added with its real value.
            Set<String> names = new HashSet<>(uri.getQueryParameterNames());
            names.remove("accn");
            // buildUpon keeps scheme, authority, path and fragment, and clearQuery drops only the
            // query, so everything outside the query survives. For example, ?accn=a&acct=b becomes
            // ?accn=<account>&acct=b, with the angle brackets percent-encoded by the builder.
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();
            // The placeholder comes first. The other parameters follow in HashSet order, so their
            // original order is not kept. "acct" survives, so the result still shows the
            // account type.
            builder.appendQueryParameter("accn", "<account>");
            for (String name : names) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
            uri = builder.build();
        }
        // When there is no account name, the same Uri object passed in is returned.
        return uri;
    }

    /**
     * Extracts signed account from given Uri.
     */
    @NonNull
    public static Account extractAccount(@NonNull Uri uri) {
        // Both reads return the first decoded value of each parameter, which is what signByAccount
        // appends.
        final String name = uri.getQueryParameter("accn");
        final String type = uri.getQueryParameter("acct");
        // Both parts are required; a uri with "accn" but no "acct", or with either one empty,
        // throws instead of building a partial Account.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            // The message embeds the full uri, including the real account name.
            throw new IllegalArgumentException("Not signed by account: " + uri);
        }
        return new Account(name, type);
    }

    /**
     * Creates account signed Uri.
     */
    public static Uri signByAccount(@NonNull Uri uri, @NonNull Account account) {
        // Appends without removing any existing "accn" or "acct". Because extractAccount reads the
        // first values, signing an already signed uri again does not change the account read back.
        return uri.buildUpon()
                .appendQueryParameter("accn", account.name)
                .appendQueryParameter("acct", account.type)
                .build();
    }
}
