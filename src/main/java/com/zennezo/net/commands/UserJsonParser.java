/*
 * Parses the user service's user object into a User, filling an extras map with profile values the
 * User has no field for. readUser drives the walk: simple top-level names go straight to User
 * setters, and UserProfile is read inline into the User and a new Address. TTC goes to readTtc,
 * and Pregnancies goes to readPregnancies, which fills shared lists of children and memory records
 * through readChildField and readMemory. Values that depend on several names, such as the
 * screen-name fallback, trying-to-conceive activity and the active memory record, are settled only
 * after the whole object is read, since the names may come in any order. readTryingToConceive
 * reuses readUser and keeps only its trying-to-conceive part.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.Address;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.ConceptionTypeUtils;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;
import com.zennezo.utils.PregnancyTimeline;

import java.io.IOException;
import app.error.MappingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the user service's user object: ids, e-mail, username, "UserProfile", "TTC" and
 * "Pregnancies" ({id: {pregnancy fields, "Children": {id: {...}}, "Memories": {id: {...}}}}).
 * Names the reader doesn't know go to the handler (errors), else are skipped; some profile values
 * go to extras under up_* keys for the account.
 */
public final class UserJsonParser {

    /**
     * Only static methods, so the class is never instantiated.
     */
    private UserJsonParser() {
    }

    /**
     * "m" gives Male, any other gender Female: the user is a mom unless set to male.
     */
    @NonNull
    public static String toApiGender(@NonNull String gender) {
        // Any string other than exactly "m", including "f", an empty string or "M", maps to
        // "Female". The UserProfile branch of readUser goes the other way, turning "Male" into "m"
        // and anything else into "f".
        return "m".equals(gender) ? "Male" : "Female";
    }

    /**
     * Null unless the object has a user id, a legacy id and an e-mail.
     */
    @Nullable
    public static User readUser(@NonNull JsonReader reader, @NonNull ReaderNameHandler handler,
                                @NonNull Map<String, String> extras) throws IOException {
        // These lists and flags collect pieces that are combined only after the loop, because TTC,
        // UserProfile and Pregnancies can arrive in any order.
        User user = new User();
        List<Child> children = new ArrayList<>();
        List<MemoryRecord> memories = new ArrayList<>();
        TryingToConceive ttc = null;
        boolean ttcActive = false;
        String displayName = null;
        String lastLostPregnancy = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "UserId":
                    user.setServerUid(ContentUtils.optString(reader, null));
                    break;
                case "WteId":
                    user.setServerId(ContentUtils.optLong(reader, -1L));
                    break;
                case "Email":
                    user.setEmail(ContentUtils.optString(reader, null));
                    break;
                case "Username":
                    user.setScreenName(ContentUtils.optString(reader, null));
                    break;
                case "DateCreated":
                    user.setDateCreated(ContentUtils.optLong(reader, Long.MIN_VALUE));
                    break;
                case "DateModified":
                    // Extras are written as each name is read, so they are filled even when the
                    // method returns null for a missing id or e-mail. Values are kept as strings,
                    // so the Long.MIN_VALUE default is stored as its decimal text.
                    extras.put("up_date_modified", String.valueOf(ContentUtils.optLong(reader, Long.MIN_VALUE)));
                    break;
                case "AllowThirdPartyMarketing":
                    extras.put("up_ads_optin", optBooleanString(reader));
                    break;
                case "AllowThirdPartyDataSharing":
                    extras.put("up_leadgen_optin", optBooleanString(reader));
                    break;
                case "UserProfile":
                    // A null UserProfile is consumed and leaves the names, gender, birthday,
                    // address and address status as the User had them.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        break;
                    }
                    // A fresh address with guid "0" replaces any address the User had, even when
                    // the profile has no mailing fields.
                    Address address = new Address().setGuid("0");
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "FirstName" -> user.setFirstName(ContentUtils.optString(reader, null));
                            case "LastName" -> user.setLastName(ContentUtils.optString(reader, null));
                            case "DisplayName" -> displayName = ContentUtils.optString(reader, null);
                            // Gender becomes "m" only for exactly "Male"; a missing or null gender
                            // gives "f".
                            case "Gender" -> user.setGender("Male".equals(ContentUtils.optString(reader, null)) ? "m" : "f");
                            case "BirthDate" -> user.setBirthday(ContentUtils.optLong(reader, Long.MIN_VALUE));
                            case "MailingZip" -> address.setZip(ContentUtils.optString(reader, null));
                            case "MailingPostalCode" -> address.setPostalCode(ContentUtils.optString(reader, null));
                            case "MailingAddress1" -> address.setAddress1(ContentUtils.optString(reader, null));
                            case "MailingAddress2" -> address.setAddress2(ContentUtils.optString(reader, null));
                            case "MailingCity" -> address.setCity(ContentUtils.optString(reader, null));
                            case "MailingState" -> address.setState(ContentUtils.optString(reader, null));
                            case "AgeGroup" -> extras.put("up_age_group", ContentUtils.optString(reader, null));
                            // The flag is kept apart from the TTC object so it can be applied
                            // whichever of UserProfile and TTC comes first.
                            case "IsTryingToConcieve" -> ttcActive = ContentUtils.optBoolean(reader, false);
                            case "LastLostPregnancyId" -> lastLostPregnancy = ContentUtils.optString(reader, null);
                            default -> reader.skipValue();
                        }
                    }
                    reader.endObject();
                    user.setAddress(address);
                    user.setAddressStatus(TextUtils.isEmpty(address.getAddress1())
                            || TextUtils.isEmpty(address.getCity()) || TextUtils.isEmpty(address.getState())
                            ? WTEContract.AddressStatus.NOT_PROVIDED : WTEContract.AddressStatus.PROVIDED);
                    break;
                case "TTC":
                    ttc = readTtc(reader);
                    break;
                case "Pregnancies":
                    readPregnancies(reader, handler, children, memories);
                    break;
                default:
                    // As in the topic reader, the handler goes first; an unhandled value must be
                    // skipped to keep the reader in step.
                    if (!handler.handleName(reader, name)) {
                        reader.skipValue();
                    }
            }
        }
        reader.endObject();
        // Username wins; DisplayName is used only when Username is absent or empty, whichever of
        // the two appears first.
        if (TextUtils.isEmpty(user.getScreenName()) && !TextUtils.isEmpty(displayName)) {
            user.setScreenName(displayName);
        }
        // A TTC object without the active flag is still kept, marked inactive. An active flag
        // without a TTC object gets a new, empty TryingToConceive marked active.
        if (ttc != null || ttcActive) {
            user.setTryingToConceive((ttc != null ? ttc : new TryingToConceive()).setActive(ttcActive));
        }
        // Empty lists give empty arrays, never null.
        user.setChildren(children.toArray(new Child[0]));
        user.setMemoryRecords(memories.toArray(new MemoryRecord[0]));
        // The first memory in reading order whose pregnancy uid equals LastLostPregnancyId becomes
        // active; with no match or no id, the active record is left unset.
        for (MemoryRecord memory : memories) {
            // The active healing record is the one of the last lost pregnancy.
            if (lastLostPregnancy != null && lastLostPregnancy.equals(memory.getServerPregnancyUid())) {
                user.setActiveMemoryRecord(memory);
                break;
            }
        }
        // The check runs last, after the whole object is consumed. -1L is the default given to
        // optLong for WteId, so a missing legacy id fails here.
        if (TextUtils.isEmpty(user.getServerUid()) || user.getServerId() == -1L
                || TextUtils.isEmpty(user.getEmail())) {
            return null;
        }
        return user;
    }

    @Nullable
    public static String optBooleanString(@NonNull JsonReader reader) throws IOException {
        // The cast selects the Boolean-typed optBoolean, so an absent value can be told apart from
        // false; the result is "true", "false" or null.
        Boolean value = ContentUtils.optBoolean(reader, (Boolean) null);
        return value == null ? null : value.toString();
    }

    /**
     * The trying-to-conceive state of a user object, or null when the user isn't trying.
     */
    @Nullable
    public static TryingToConceive readTryingToConceive(@NonNull JsonReader reader,
                                                        @NonNull ReaderNameHandler handler) throws IOException {
        // Parses a whole user object with a throwaway extras map; a user missing its ids or e-mail
        // gives null here as well.
        User user = readUser(reader, handler, new java.util.HashMap<>());
        TryingToConceive ttc = user != null ? user.getTryingToConceive() : null;
        // An inactive record, such as a TTC object with IsTryingToConcieve false, is returned as
        // null, so callers get only an active state or null.
        return ttc != null && ttc.isActive() ? ttc : null;
    }

    @Nullable
    public static TryingToConceive readTtc(@NonNull JsonReader reader) throws IOException {
        // A JSON null is consumed and yields null. An object yields a record with only start date
        // and conception type set; readUser applies the active flag.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        TryingToConceive ttc = new TryingToConceive();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "StartDate" -> ttc.setStartDate(ContentUtils.optLong(reader, Long.MIN_VALUE));
                case "PlannedConceptionMethod" -> ttc.setConceptionType(
                        ConceptionTypeUtils.parseType(ContentUtils.optString(reader, null)));
                default -> reader.skipValue();
            }
        }
        reader.endObject();
        return ttc;
    }

    /**
     * Each pregnancy gives its children (or itself, when it has none, under its own id) and its
     * memories; a lost child without a memory gets one, so that its loss is known. A memory's time of loss is the
     * pregnancy's, else (as the app's own reader) taken from when healing began: the time since the birth, or the
     * week of pregnancy less 42 weeks.
     */
    public static void readPregnancies(@NonNull JsonReader reader, @NonNull ReaderNameHandler handler,
                                       @NonNull List<Child> children, @NonNull List<MemoryRecord> memories)
            throws IOException {
        // A JSON null is consumed and adds nothing to either list.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            // Each key of the Pregnancies object is a pregnancy uid, which becomes the pregnancy
            // uid of every child and memory of that entry.
            String pregnancyId = reader.nextName();
            // Collects the pregnancy-level child fields, and stands in as the only child when the
            // entry has no Children.
            Child pregnancy = new Child().setActive(true);
            List<Child> own = new ArrayList<>();
            List<MemoryRecord> lost = new ArrayList<>();
            // Per pregnancy, maps child uid to birthday for the loss computation below; only
            // children that pass the birthday check are put in it.
            Map<String, Long> birthdays = new HashMap<>();
            long timeOfLoss = Long.MIN_VALUE;
            // Healing content stays on unless DisableHealingContent is true.
            boolean healingActive = true;
            long healingCreated = Long.MIN_VALUE;
            long healingModified = Long.MIN_VALUE;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "Children" -> {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            // Each child key is the child's server uid. Child fields that
                            // readChildField does not know are skipped without being passed to the
                            // handler.
                            Child child = new Child().setActive(true).setServerUid(reader.nextName());
                            reader.beginObject();
                            while (reader.hasNext()) {
                                if (!readChildField(reader, reader.nextName(), child)) {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            own.add(child);
                        }
                        reader.endObject();
                    }
                    case "Memories" -> {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            lost.add(readMemory(reader, reader.nextName()));
                        }
                        reader.endObject();
                    }
                    case "TimeOfLoss" -> timeOfLoss = ContentUtils.optLong(reader, Long.MIN_VALUE);
                    case "DisableHealingContent" -> healingActive = !ContentUtils.optBoolean(reader, false);
                    case "HealingDateCreated" -> healingCreated = ContentUtils.optLong(reader, Long.MIN_VALUE);
                    case "HealingDateModified" -> healingModified = ContentUtils.optLong(reader, Long.MIN_VALUE);
                    default -> {
                        // Pregnancy-level names go first to readChildField, so ExpectedDueDate,
                        // IsLoss or LegacyID set the pregnancy object; only other names reach the
                        // handler.
                        if (!readChildField(reader, name, pregnancy) && !handler.handleName(reader, name)) {
                            reader.skipValue();
                        }
                    }
                }
            }
            reader.endObject();
            // With no children, the pregnancy itself becomes the child, taking the pregnancy key
            // as its server uid.
            if (own.isEmpty()) {
                own.add(pregnancy.setServerUid(pregnancyId));
            }
            for (Child child : own) {
                child.setServerPregnancyUid(pregnancyId);
                if (child.getExpectedBirthday() == Long.MIN_VALUE) {
                    child.setExpectedBirthday(pregnancy.getExpectedBirthday());
                }
                if (child.getBirthday() == Long.MIN_VALUE) {
                    child.setBirthday(pregnancy.getBirthday());
                }
                if (pregnancy != child) {
                    // A birth reported on either side counts, and first-pregnancy comes from the
                    // pregnancy. A child stays active only if both are, so a loss on the pregnancy
                    // marks all its children lost.
                    child.setReportedBirth(child.isReportedBirth() || pregnancy.isReportedBirth());
                    child.setFirstPregnancy(pregnancy.isFirstPregnancy());
                    child.setActive(child.isActive() && pregnancy.isActive());
                }
                // Such a child is left out of children and birthdays and gets no automatic memory.
                // Any server memory for it later finds no birthday, so its loss time stays the
                // TimeOfLoss value.
                if (child.getBirthday() == Long.MIN_VALUE) {
                    // A pregnancy without a date is of no use to the app.
                    continue;
                }
                children.add(child);
                birthdays.put(child.getServerUid(), child.getBirthday());
                // A memory counts for this child if any memory so far, whether from the server or
                // added for an earlier child, carries its uid.
                boolean remembered = false;
                for (MemoryRecord memory : lost) {
                    remembered |= TextUtils.equals(memory.getServerChildUid(), child.getServerUid());
                }
                // An inactive child with no memory gets a bare record holding only its child uid;
                // unlike readMemory's records, it is not marked user-reported.
                if (!child.isActive() && !remembered) {
                    lost.add(new MemoryRecord().setServerChildUid(child.getServerUid()));
                }
            }
            // Memories are finished only after all children are processed, so the birthdays map is
            // complete.
            for (MemoryRecord memory : lost) {
                Long birthday = birthdays.get(memory.getServerChildUid());
                long loss = timeOfLoss;
                // A reported TimeOfLoss is used as is. Deriving a value needs a child birthday and
                // a healing creation date; otherwise loss stays Long.MIN_VALUE.
                if (loss == Long.MIN_VALUE && birthday != null && healingCreated != Long.MIN_VALUE) {
                    // The branch depends on the pregnancy-level reported-birth flag, not the
                    // child's. For a reported birth with birthday 1000 and healing created at
                    // 5000, loss is 4000; a healing date at or before the birthday gives 1.
                    if (pregnancy.isReportedBirth()) {
                        // the time from the birth to when healing began
                        loss = Math.max(healingCreated - birthday, 1L);
                    } else {
                        // the week of pregnancy when healing began, less 42 weeks
                        int healingWeek = MappingUtils.getPageCount(new PregnancyTimeline(birthday, healingCreated), 7);
                        // The product is a long (604800000 ms per week), so it does not overflow
                        // an int. For example, week 30 gives (30 - 42) * 604800000 = -7257600000,
                        // a negative time of loss.
                        loss = (healingWeek - 42) * 604800000L;
                    }
                }
                // userHealingReported is true only when the pregnancy gave TimeOfLoss itself, not
                // when the value was derived.
                memory.setServerPregnancyUid(pregnancyId)
                        .setTimeOfLoss(loss)
                        .setUserHealingReported(timeOfLoss != Long.MIN_VALUE)
                        .setHealingActive(healingActive);
                // A memory's own dates win; missing ones take the healing dates, which may
                // themselves be Long.MIN_VALUE.
                if (memory.getDateCreated() == Long.MIN_VALUE) {
                    memory.setDateCreated(healingCreated);
                }
                if (memory.getDateModified() == Long.MIN_VALUE) {
                    memory.setDateModified(healingModified);
                }
                memories.add(memory);
            }
        }
        reader.endObject();
    }

    /**
     * One field of a pregnancy or child; false for a name that isn't one.
     */
    public static boolean readChildField(@NonNull JsonReader reader, @NonNull String name,
                                         @NonNull Child child) throws IOException {
        // Returns false without consuming the value, so the caller must skip it or hand it on;
        // true means the value was read.
        switch (name) {
            // The fallback name depends on whether ActualBirthDate has already been read in this
            // object.
            case "Name" -> child.setName(ContentUtils.optString(reader,
                    AccountInfo.getDefaultBabyName(child.isReportedBirth())));
            case "Gender" -> child.setGender(ChildApiValues.fromApiGender(ContentUtils.optString(reader, null)));
            case "ExpectedDueDate" -> {
                long dueDate = ContentUtils.optLong(reader, Long.MIN_VALUE);
                child.setExpectedBirthday(dueDate);
                // The due date stands in as the birthday until a real birth is known. Because
                // ActualBirthDate sets the reported flag, the birthday ends up the actual date
                // whichever of the two names comes first.
                if (!child.isReportedBirth()) {
                    child.setBirthday(dueDate);
                }
            }
            case "ActualBirthDate" -> {
                long birthday = ContentUtils.optLong(reader, Long.MIN_VALUE);
                // An absent actual date leaves the birthday and the reported flag as they were.
                if (birthday != Long.MIN_VALUE) {
                    child.setBirthday(birthday).setReportedBirth(true);
                }
            }
            // IsLoss true makes the child inactive; an absent IsLoss leaves it active.
            case "IsLoss" -> child.setActive(!ContentUtils.optBoolean(reader, false));
            case "FirstPregnancy" -> child.setFirstPregnancy(ContentUtils.optBoolean(reader, false));
            case "SelfReportedBirth" -> child.setUserReportedBirth(ContentUtils.optBoolean(reader, false));
            case "RelationshipToChild" -> child.setRelationship(
                    ChildApiValues.fromApiRelationship(ContentUtils.optString(reader, null)));
            case "BirthExperience" -> child.setBirthExperience(
                    ChildApiValues.fromApiBirthExperience(ContentUtils.optString(reader, null)));
            case "LegacyID" -> child.setServerId(ContentUtils.optLong(reader, -1L));
            default -> {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static MemoryRecord readMemory(@NonNull JsonReader reader, @NonNull String memoryId) throws IOException {
        // The memory key is its server uid. Every memory read here is marked user-reported, unlike
        // those readPregnancies adds for lost children.
        MemoryRecord memory = new MemoryRecord().setServerUid(memoryId).setUserMemoryReported(true);
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "ChildId" -> memory.setServerChildUid(ContentUtils.optString(reader, null));
                case "Name" -> memory.setName(ContentUtils.optString(reader, null));
                case "DateToRemember" -> memory.setDateToRemember(ContentUtils.optLong(reader, Long.MIN_VALUE));
                case "DateCreated" -> memory.setDateCreated(ContentUtils.optLong(reader, Long.MIN_VALUE));
                case "DateModified" -> memory.setDateModified(ContentUtils.optLong(reader, Long.MIN_VALUE));
                // Disabled true turns the memory off; an absent Disabled leaves it enabled.
                case "Disabled" -> memory.setMemoryEnabled(!ContentUtils.optBoolean(reader, false));
                default -> reader.skipValue();
            }
        }
        reader.endObject();
        return memory;
    }
}
