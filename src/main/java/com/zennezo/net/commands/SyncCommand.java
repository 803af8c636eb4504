/*
 * Pushes the local user row and its children that are flagged for sync to a remote sync service as
 * a JSON POST. It then rewrites the local user and child tables from the server's reply in a
 * single content provider batch. buildRequest records the SyncState data revision before building
 * the payload, and checkSyncRevision compares against it right after building and twice more while
 * handling the response, so a local change in between throws RevisionMismatchException instead of
 * writing stale data. buildSyncPayload fills userExists, userRowId and timeZoneOffset, which
 * handleResponse relies on, so both must run on the same instance in that order. After the batch
 * it picks an active child, stores it in AccountStore and renames the account when the server
 * reports another email.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zennezo.auth.AccountStore;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.core.content.SyncUris;
import com.zennezo.core.errors.ValidationException;
import com.zennezo.content.ContentContract;
import com.zennezo.content.ContentJsonUtils;
import com.zennezo.content.MissingDataException;
import com.zennezo.content.commands.ChangeAccountEmailCommand;
import com.zennezo.content.sync.SyncState;
import com.zennezo.net.Status;
import com.zennezo.net.RevisionMismatchException;
import com.zennezo.utils.DateUtils;
import com.zennezo.utils.TokenUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the Account is written to the parcel, so the revision and user fields are rebuilt by
 * buildRequest on the receiving side.
 */
public class SyncCommand extends JSONServiceCommand {

    private static final String logTag = SyncCommand.class.getSimpleName();

    /**
     * Column order matters because buildSyncPayload reads by index: 0 is the row id, 1 the server
     * user id, 2 the email, 9 the sync status, and 10 and 11 the first and last name.
     */
    private static final String[] ACCOUNT_PROJECTION = {
        "_id",
        "sUserId",
        "Email",
        "Birthdate",
        "Gender",
        "ScreenName",
        "Zip",
        "IsTryingToGetPregnant",
        "IsFirstTimeMom",
        "mSyncStatusId",
        "FirstName",
        "LastName"
    };

    /**
     * buildChildrenJson reads by index: 1 profile member id, 2 name, 3 birthdate, 4 gender, 5
     * active flag, 6 birth reported, and 7 and 8 the created and modified dates.
     */
    private static final String[] CHILD_PROJECTION = {
        "_id",
        "sProfileMemberId",
        "Name",
        "Birthdate",
        "Gender",
        "IsActive",
        "HasReportedBirth",
        "DateCreated",
        "DateModified",
        "mSyncStatusId",
    };

    private final Account account;

    // Sync revision, for tracking that the synchronization store isn't changing while
    // we're generating our update.
    private long syncRevision;

    /**
     * The local zone offset in ZZZ form is captured once per payload and appended to every date
     * sent, so all dates in one request share it.
     */
    private String timeZoneOffset;

    /**
     * The local _id of the user row is valid only when userExists is true, and it scopes the child
     * query, the child delete and the user update URI.
     */
    private long userRowId;
    /**
     * This decides between updating and inserting the user row, and whether child inserts use
     * userRowId or a back reference to the new row.
     */
    private boolean userExists;
    /**
     * This is the position of the user insert in the batch when the row is new, so each child
     * insert can take mUserId from that result; it stays -1 otherwise.
     */
    private int userInsertIndex = -1;
    /**
     * This is set to the server's email when it differs, ignoring case, from the account name; a
     * non-null value makes handleResponse run ChangeAccountEmailCommand with it after the batch.
     */
    private String previousEmail;

    public SyncCommand(Account account) {
        this.account = account;
    }

    /**
     * The revision is read before the payload queries run and is checked again after them, so a
     * local write during the reads throws rather than sending a mixed snapshot.
     */
    @Override
    protected void buildRequest(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        builder.appendEncodedPath("UserService/UserSyncService.svc/v1/SyncUserSettings");

        requestBuilder.url(builder.build().toString());
        syncRevision = SyncState.getDataRevision(account);

        // Create the POST body from the local user and children
        JSONObject json = buildSyncPayload();
        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json.toString()));
        new StringBuilder("Sending ").append(json);

        checkSyncRevision();
    }

    @Override
    protected int getUrlResId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    /**
     * Builds the request body from the product and application identifiers, the server user id and
     * the token pair. It adds the User object and Children array only when there is something to
     * push. It throws MissingDataException when no positive server user id is found in the row or
     * in AccountStore, and ValidationException when no sync token is stored; the finally block
     * closes whichever cursors were opened.
     */
    private JSONObject buildSyncPayload() throws JSONException {
        final SimpleDateFormat dateZoneFormat = new SimpleDateFormat("ZZZ", Locale.US);
        // For example, in a zone five hours behind UTC this yields -0500.
        timeZoneOffset = dateZoneFormat.format(GregorianCalendar.getInstance().getTime());

        long serverUserId;
        final Account account = this.account;
        final JSONObject retValue = new JSONObject();
        final Context context = getContext();

        Cursor uCursor = null;
        Cursor cCursor = null;
        ContentResolver resolver = context.getContentResolver();
        uCursor = resolver.query(ContentContract.UserTable.CONTENT_URI, ACCOUNT_PROJECTION,
                "Email=?", new String[] { account.name }, null);
        // A null cursor and an empty result are both treated as a missing user.
        userExists = uCursor != null && uCursor.moveToFirst();
        if (userExists) {
            serverUserId = uCursor.getLong(1);
        } else {
            new StringBuilder("User ").append(account.name).append(" is missing from the DB");
            serverUserId = 0;
        }
        // A zero or negative id from the row, or a missing row, falls back to the id held in
        // AccountStore.
        if (serverUserId <= 0) {
            new StringBuilder("User ").append(account.name).append(" has invalid server id in DB [")
                    .append(serverUserId).append("]");
            AccountStore accountStore = AccountStoreProvider.get(context, account);
            serverUserId = accountStore.getServerUserId();
        }
        try {
            if (serverUserId <= 0) {
                throw new MissingDataException("User's server uid is missing: " + account);
            }

            // parseInt throws NumberFormatException if the product_id resource is not numeric.
            retValue.put("ProductId", Integer.parseInt(context.getString(R.string.product_id)));
            retValue.put("ApplicationName", context.getString(R.string.sync_application_name));
            retValue.put("ApplicationSource", context.getString(R.string.sync_application_source));
            retValue.put("UserId", serverUserId);

            if (userExists) {
                userRowId = uCursor.getLong(0);

                // Select the children of that user that need to be synced
                cCursor = resolver.query(ContentContract.ChildTable.CONTENT_URI, CHILD_PROJECTION,
                        "mUserId=? AND mSyncStatusId=1",
                        new String[] { String.valueOf(userRowId) }, null);
                // Only children whose mSyncStatusId is 1 are selected, so unchanged children are
                // not sent.
                if (cCursor != null) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("EmailAddress", uCursor.getString(2));
                    long birthdate = ContentJsonUtils.readLong(uCursor, 3);
                    // Long.MIN_VALUE means no birthdate, in which case neither Age nor Birthdate
                    // is written.
                    if (birthdate != Long.MIN_VALUE) {
                        int age = DateUtils.calculateAge(birthdate);
                        // An age of zero or less is left out of the payload.
                        if (age > 0) {
                            userJson.put("Age", age);
                        }
                    }
                    putDate(userJson, "Birthdate", birthdate, timeZoneOffset);
                    ContentJsonUtils.putJsonString(userJson, "Gender", ContentJsonUtils.readString(uCursor, 4));
                    ContentJsonUtils.putJsonString(userJson, "ScreenName", ContentJsonUtils.readString(uCursor, 5));
                    ContentJsonUtils.putJsonString(userJson, "FirstName", ContentJsonUtils.readString(uCursor, 10));
                    ContentJsonUtils.putJsonString(userJson, "LastName", ContentJsonUtils.readString(uCursor, 11));

                    String zip = ContentJsonUtils.readString(uCursor, 6);
                    // The literal text null is treated like a missing zip, and putting a null
                    // value leaves ZipCode out of the JSON.
                    if (zip == null || zip.equals("null")) {
                        zip = null;
                    } else {
                        zip = DateUtils.formatZip(zip);
                    }
                    userJson.put("ZipCode", zip);

                    JSONArray jB = buildChildrenJson(cCursor);

                    // Column 9 equal to 1 marks the user row itself as changed locally.
                    final boolean isStatusChanged = uCursor.getInt(9) == 1;
                    final boolean hasChildren = jB.length() > 0;

                    // User and Children are sent only when userJson has more than one key and
                    // either the user is flagged or at least one child is flagged. For example, a
                    // user with only an email and no flagged children sends neither.
                    if (userJson.names() != null && userJson.names().length() > 1 &&
                            (isStatusChanged || hasChildren)) {
                        retValue.put("User", userJson);
                        retValue.put("Children", jB);
                    }
                }
            }

            // Retrieve the sync token
            final String token = TokenUtils.getToken(context, GetSyncTokenCommand.class);
            if (TextUtils.isEmpty(token)) {
                throw new ValidationException("Sync token is empty");
            }
            // The validation key is derived by TokenUtils from the token and a fixed secret, and
            // both go in the body.
            final String consumerKey = TokenUtils.createValidationKey(token, "YOUR_TOKEN_VALIDATION_SECRET");
            retValue.put("Token", token);
            retValue.put("TokenValidationKey", consumerKey);
        } finally {
            if (uCursor != null)
                uCursor.close();
            if (cCursor != null)
                cCursor.close();
        }
        return retValue;
    }

    /**
     * Writes the timestamp in /Date(value offset)/ form. For example, 1500000000000 with -0500
     * gives /Date(1500000000000-0500)/. A Long.MIN_VALUE timestamp leaves the key out.
     */
    private static void putDate(JSONObject json, String key, long timestamp, String timeZoneOffset)
            throws JSONException {
        if (timestamp != Long.MIN_VALUE) {
            String val = String.format(Locale.US, "/Date(%d%s)/", timestamp, timeZoneOffset);
            json.put(key, val);
        }
    }

    /**
     * Emits one JSON object per cursor row in cursor order, using f as the fallback gender and the
     * child_default_name resource as the fallback name.
     */
    private JSONArray buildChildrenJson(Cursor cursor) throws JSONException {
        JSONArray children = new JSONArray();

        for (int i = 0, count = cursor.getCount(); i < count; ++i) {
            cursor.moveToPosition(i);

            JSONObject child = new JSONObject();

            putDate(child, "Birthdate", ContentJsonUtils.readLong(cursor, 3),
                    timeZoneOffset);
            putDate(child, "DateCreated", ContentJsonUtils.readLong(cursor, 7),
                    timeZoneOffset);
            putDate(child, "DateModified", ContentJsonUtils.readLong(cursor, 8),
                    timeZoneOffset);
            ContentJsonUtils.putJsonStringOrDefault(child, "Gender", cursor.getString(4),
                    "f");

            child.put("HasReportedBirth", cursor.getInt(6) == 1);
            child.put("IsActive", cursor.getInt(5) == 1);
            ContentJsonUtils.putJsonStringOrDefault(child, "Name", cursor.getString(2),
                    getContext().getString(R.string.child_default_name));

            long profileMemberId = cursor.getLong(1);
            // Zero and negative ids both go out as -1.
            if (profileMemberId <= 0) {
                profileMemberId = -1;
            }
            child.put("ProfileMemberId", profileMemberId);

            children.put(child);
        }
        return children;
    }

    /**
     * On ResponseStatus 1 this rechecks the revision and builds one batch: the user update or
     * insert first, then the child delete and inserts. It rechecks once more right before
     * applyBatch, and only afterwards updates the active child and the account email. Other
     * statuses set ERROR with the server Message, and a message starting with Token Expired
     * replaces the code with -100. RemoteException and OperationApplicationException become ERROR
     * 500, while JSONException and RevisionMismatchException propagate.
     */
    @Override
    protected void handleResponse(int serviceCode, Response response, ResponseBody responseBody, Bundle result) throws JSONException {
        try {
            JSONObject responseJson = readJson(responseBody);

            // Check to see if the response message is good
            if (responseJson.getInt("ResponseStatus") == 1) {
                // This catches local data that changed during the network round trip.
                checkSyncRevision();

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentValues values = new ContentValues(10);

                // Fill the user values from the server response
                JSONObject user = responseJson.getJSONObject("User");
                if (ContentJsonUtils.hasValue(user, "EmailAddress")) {
                    String email = user.getString("EmailAddress");
                    if (!TextUtils.isEmpty(email)) {
                        boolean emailChanged = !account.name.equalsIgnoreCase(email);
                        if (emailChanged) {
                            previousEmail = email;
                            email = account.name;
                        }
                        values.put("Email", email);
                    }
                }
                if (ContentJsonUtils.hasValue(user, "Birthdate")) {
                    ContentJsonUtils.putLongValue(values, "Birthdate", DateUtils.parseDate(user.getString("Birthdate")));
                }
                // A missing gender defaults to f, and any other value becomes m.
                values.put("Gender", normalizeGender(user.optString("Gender", "f")));

                // IsFirstTimeMom defaults to true when absent, while IsTryingToGetPregnant
                // defaults to false.
                values.put("IsFirstTimeMom", user.optBoolean("IsFirstTimeMom", true));
                values.put("IsTryingToGetPregnant", user.optBoolean("IsTryingToGetPregnant"));

                ContentJsonUtils.putStringValue(values, "ScreenName",
                        ContentJsonUtils.hasValue(user, "ScreenName") ?
                                user.getString("ScreenName") : null);
                ContentJsonUtils.putStringValue(values, "FirstName",
                        ContentJsonUtils.hasValue(user, "FirstName") ?
                                user.getString("FirstName") : null);
                ContentJsonUtils.putStringValue(values, "LastName",
                        ContentJsonUtils.hasValue(user, "LastName") ?
                                user.getString("LastName") : null);

                // Zip changes only when the key is present, and an explicit JSON null clears it.
                if (user.has("ZipCode")) {
                    values.put("Zip",
                            user.isNull("ZipCode") ? null : user.getString("ZipCode"));
                }

                // The server accepted the data; mark the local user as synced.
                values.put("mSyncStatusId", 0);

                ContentProviderOperation.Builder builder;
                // The update targets the existing row by its _id through the account-scoped sync
                // URI.
                if (userExists) {
                    Uri uri = SyncUris.asSyncUri(ContentContract.forAccount(
                            Uri.withAppendedPath(ContentContract.UserTable.CONTENT_URI, String.valueOf(userRowId)),
                            account));
                    builder = ContentProviderOperation.newUpdate(uri);
                } else {
                    // A new row gets the account name and the server id from AccountStore.
                    values.put("Email", account.name);
                    AccountStore accountStore = AccountStoreProvider.get(getContext(), account);
                    values.put("sUserId", accountStore.getServerUserId());
                    Uri uri = SyncUris.asSyncUri(ContentContract.forAccount(
                            ContentContract.UserTable.CONTENT_URI, account));
                    builder = ContentProviderOperation.newInsert(uri);
                    // Back reference
                    userInsertIndex = operations.size();
                }
                // The user operation is added first, so index 0 is what child back references
                // point to when the row is new.
                operations.add(builder.withValues(values).build());

                List<ChildInfo> serverChildren = new ArrayList<ChildInfo>(5);
                // Child operations come after the user operation, and serverChildren is filled in
                // server order as a side effect.
                List<ContentProviderOperation> childOperations = buildChildOperations(responseJson, serverChildren);
                operations.addAll(childOperations);

                ContentResolver resolver = getContext().getContentResolver();
                // This final check before committing covers the time spent building operations.
                checkSyncRevision();

                resolver.applyBatch("com.zennezo.provider", operations);

                // Find an active child
                final Account account = this.account;
                final Context context = getContext();
                final AccountStore accountStore = AccountStoreProvider.get(context, account);
                // Do we need to setup active child?
                final long currentServerUserId = accountStore.getActiveChildServerId();
                final long currentActiveChildId = accountStore.getActiveChildBirthday();
                ChildInfo currentActiveChild = (currentActiveChildId != Long.MIN_VALUE) ?
                    new ChildInfo(currentServerUserId, currentActiveChildId, true) : null;
                boolean hasServerChildren = !serverChildren.isEmpty();
                // An empty server child list counts as removal of the active child.
                boolean childRemoved = !hasServerChildren;
                boolean setupActiveChild = false;

                if (hasServerChildren) {
                    // Sorting latest birthday first means findFirstActiveChild returns the
                    // youngest active child.
                    Collections.sort(serverChildren, CHILD_BIRTHDAY_ORDER);

                    // Try to find the current active child among the server children
                    ChildInfo newActiveChild = findActiveChild(currentServerUserId, serverChildren);
                    if (newActiveChild == null) {
                        // take first active child
                        newActiveChild = findFirstActiveChild(serverChildren);
                    }
                    // Having children but none active also counts as removal.
                    childRemoved = newActiveChild == null;
                    if (newActiveChild != null) {
                        // equals compares server id, birthday and active flag, so a changed
                        // birthday alone also rewrites the store.
                        if (!newActiveChild.equals(currentActiveChild)) {
                            setupActiveChild = true;
                            new StringBuilder("setupActiveChild: ").append(newActiveChild);
                            accountStore.setActiveChild(newActiveChild.serverId, newActiveChild.birthday);
                        } else {
                            new StringBuilder("setupActiveChild: ").append(newActiveChild)
                                    .append(" doesn't require update");
                        }
                    }
                }
                // The store is cleared and a notification sent even when nothing was stored
                // before.
                if (childRemoved) {
                    new StringBuilder("setupActiveChild: NO CHILD")
                            .append(currentActiveChild != null ? "" : "Nothing to remove");
                    setupActiveChild = true;
                    accountStore.clearActiveChild();
                }

                // Notify about the active child change
                if (setupActiveChild) {
                    // The change notifier is called with code 2 whenever the active child was set
                    // or cleared.
                    AccountStoreProvider.getChangeNotifier(context).notifyAccountChanged(account, 2);
                }

                if (previousEmail != null) {
                    String newEmail = previousEmail;
                    new StringBuilder("Email has been changed. Old: ").append(this.account.name)
                            .append(", new: ").append(newEmail);
                    // Renames the account to the server's email. A null returned account is
                    // notified with 1, otherwise 0, and the new account object is passed either
                    // way.
                    Account newAccount = (Account) new ChangeAccountEmailCommand(this.account,
                            newEmail).call(getContext()).getParcelable("KEY_ACCOUNT");
                    boolean undoAction = newAccount == null;
                    AccountStoreProvider.getChangeNotifier(getContext())
                            .notifyAccountChanged(newAccount, undoAction ? 1 : 0);
                }

                Status.SUCCESS.setStatus(result, serviceCode);
            } else {
                String message = responseJson.optString("Message");
                if (message.startsWith("Token Expired")) {
                    serviceCode = -100;
                }
                Status.ERROR.setStatus(result, serviceCode);
                Status.setMessage(result, message);
            }
        } catch (RemoteException e) {
            logException("Sync failed", e);
            Status.ERROR.setStatus(result, 500);
        } catch (OperationApplicationException e) {
            logException("Sync failed", e);
            Status.ERROR.setStatus(result, 500);
        }
    }

    /**
     * Returns the first active child in list order, or null when none is active.
     */
    private static ChildInfo findFirstActiveChild(
            final List<ChildInfo> children) {
        for (ChildInfo child : children) {
            if (child.isActive) {
                return child;
            }
        }
        return null;
    }

    /**
     * An id of -1 skips the search, and otherwise a match needs both the same server id and an
     * active flag.
     */
    private static ChildInfo findActiveChild(
            long           userId,
            List<ChildInfo> children) {
        if (userId != -1) {
            for (ChildInfo child : children) {
                if (child.serverId == userId && child.isActive) {
                    return child;
                }
            }
        }
        return null;
    }

    private static String normalizeGender(String gender) {
        // Case-insensitive, so F maps to f; null, an empty string and any other value map to m.
        return "f".equalsIgnoreCase(gender) ? "f" : "m";
    }

    /**
     * Replaces children wholesale: for an existing user, one delete of all its children, then one
     * insert per server child. It fills childrenInfo in server order. A missing required field
     * throws JSONException before anything is applied.
     */
    private List<ContentProviderOperation> buildChildOperations(
            JSONObject json,
            List<ChildInfo> childrenInfo)
            throws JSONException {
        // Process our list of children
        JSONArray serverChildren = json.getJSONArray("Children");
        final int count = serverChildren.length();

        // The extra slot is for the delete operation.
        List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(count + 1);

        Uri baseUri = SyncUris.asSyncUri(
                ContentContract.forAccount(ContentContract.ChildTable.CONTENT_URI, account));

        // Delete existing children since we'll be replacing them.
        if (userExists) {
            operations.add(ContentProviderOperation.newDelete(baseUri)
                    .withSelection(
                            "mUserId=?",
                            new String[] { String.valueOf(userRowId) })
                    .build());
        }

        for (int i = 0; i < count; ++i) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(baseUri);
            JSONObject child = serverChildren.getJSONObject(i);

            ContentValues values = new ContentValues(10);
            values.put("Birthdate", DateUtils.parseDate(child.getString("Birthdate")));
            values.put("DateCreated", DateUtils.parseDate(child.getString("DateCreated")));
            values.put("DateModified", DateUtils.parseDate(child.getString("DateModified")));
            values.put("Gender", normalizeGender(child.optString("Gender", "f")));
            values.put("HasReportedBirth", child.getBoolean("HasReportedBirth"));
            values.put("IsActive", child.getBoolean("IsActive"));
            values.put("Name", child.getString("Name"));
            values.put("sProfileMemberId", child.getLong("ProfileMemberId"));

            values.put("mSyncStatusId", 0);

            childrenInfo.add(new ChildInfo(
                    values.getAsLong("sProfileMemberId"),
                    values.getAsLong("Birthdate"),
                    values.getAsBoolean("IsActive")));

            // For a new user, the child's mUserId comes from the result of the user insert at
            // userInsertIndex.
            if (userExists) {
                // Reference an existing user
                values.put("mUserId", userRowId);
            } else {
                // Refer to the user we're about to insert
                builder.withValueBackReference("mUserId", userInsertIndex);
            }
            operations.add(builder.withValues(values).build());
        }
        return operations;
    }

    /**
     * Throws RevisionMismatchException when the current SyncState revision differs from the one
     * captured in buildRequest.
     */
    private void checkSyncRevision() {
        long current = SyncState.getDataRevision(account);
        if (current != syncRevision) {
            throw new RevisionMismatchException(
                    "Sync data revision mismatch: <" + syncRevision
                            + ">, current <" + current + ">");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
    }

    public static final Parcelable.Creator<SyncCommand> CREATOR = new Parcelable.Creator<SyncCommand>() {
        @Override
        public SyncCommand createFromParcel(Parcel source) {
            // Reads the Account with its own class loader, mirroring writeToParcel.
            return new SyncCommand((Account) source.readParcelable(Account.class.getClassLoader()));
        }

        @Override
        public SyncCommand[] newArray(int size) {
            return new SyncCommand[size];
        }
    };

    /**
     * Compares child infos by birthday, latest first.
     */
    public static final Comparator<ChildInfo> CHILD_BIRTHDAY_ORDER =
        new Comparator<ChildInfo>() {
            @Override
            public int compare(ChildInfo s1, ChildInfo s2) {
                // Explicit comparisons avoid narrowing a long difference to int. For example,
                // birthdays 200 and 100 give -1, so 200 sorts first.
                return s1.birthday < s2.birthday ? 1 :
                    (s1.birthday > s2.birthday ? -1 : 0);
            }
        };

    /**
     * Holds the fields of a server child needed to choose the active child, and equality and
     * hashCode use all three fields.
     */
    private static final class ChildInfo {

        public final long    serverId;
        public final long    birthday;
        final boolean isActive;

        private ChildInfo(
                final long    serverId,
                final long    birthday,
                final boolean active) {
            this.serverId = serverId;
            this.birthday = birthday;
            this.isActive = active;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final ChildInfo childInfo = (ChildInfo) o;

            return birthday == childInfo.birthday &&
                    isActive == childInfo.isActive &&
                    serverId == childInfo.serverId;
        }

        @Override
        public int hashCode() {
            // Folds each long into an int with the usual high-xor-low step before combining with
            // 31.
            int result = (int) (serverId ^ (serverId >>> 32));
            result = 31 * result + (int) (birthday ^ (birthday >>> 32));
            result = 31 * result + (isActive ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ChildInfo{" +
                    "serverId=" + serverId +
                    ", bithday=" + birthday +
                    ", isActive=" + isActive +
                    '}';
        }
    }
}
