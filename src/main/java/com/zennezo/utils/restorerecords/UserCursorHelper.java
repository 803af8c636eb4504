/*
 * Maps the user table's row to and from two models: Pregnancy through toContentValues(Pregnancy)
 * and map, and the account User through toContentValues(User) and readUser. The constructor
 * resolves all nineteen column indexes once, so the cursor must project every name in PROJECTION.
 * Both readers turn SQL nulls into markers: -1 for the id and address status, Long.MIN_VALUE for
 * dates, and null for text. The writers check the id and date markers before writing, so a row
 * read and then written back keeps its unset id and creation date.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.database.Cursor;

import com.zennezo.utils.CommonUtils;

import mapping.CursorMapper;

import app.ads2.Pregnancy;

import com.zennezo.content.model.User;

import app.sync2.ProviderUtils;

public final class UserCursorHelper implements CursorMapper<Pregnancy> {

    /**
     * The user table's columns that the constructor resolves.
     */
    public static final String[] PROJECTION = {
            "sUserId", "sUserUid", "Email", "Birthdate", "DateCreated", "Gender", "ScreenName",
            "Zip", "PostalCode", "FirstName", "LastName", "AddressStatus", "Address1", "Address2",
            "City", "State", "StateOfResidence", "CountryOfOrigin", "BodyToneId"
    };

    /**
     * Pregnancy fields go to columns with other names (pregnancyId to Email, region to FirstName
     * and so on), and map reads each one back into the same field, so both sides must change
     * together. pregnancy.settings must be non-null.
     */
    public static ContentValues toContentValues(Pregnancy pregnancy) {
        ContentValues values = new ContentValues();
        values.put("Email", pregnancy.pregnancyId);
        // A localId of 0 or below, including map's -1 for a null sUserId, leaves sUserId out of
        // the values, so an update keeps the stored id.
        if (pregnancy.localId > 0L) {
            values.put("sUserId", pregnancy.localId);
        }
        ProviderUtils.putIfNotEmpty("sUserUid", pregnancy.name, values);
        ProviderUtils.putIfNotEmpty("Gender", pregnancy.status, values);
        // Birthdate and DateCreated treat Long.MIN_VALUE differently: Birthdate is written as an
        // explicit null, which clears the column, while DateCreated is left out and keeps its
        // stored value.
        values.put("Birthdate", pregnancy.birthday == Long.MIN_VALUE ? null : Long.valueOf(pregnancy.birthday));
        if (pregnancy.expectedBirthday != Long.MIN_VALUE) {
            values.put("DateCreated", pregnancy.expectedBirthday);
        }
        values.put("Zip", pregnancy.settings.zip);
        values.put("PostalCode", pregnancy.settings.postalCode);
        values.put("ScreenName", pregnancy.uid);
        values.put("FirstName", pregnancy.region);
        values.put("LastName", pregnancy.locale);
        // birthType is written as is, so map's -1 for a null AddressStatus comes back as -1, not
        // null.
        values.put("AddressStatus", pregnancy.birthType);
        values.put("Address1", pregnancy.settings.line1);
        values.put("Address2", pregnancy.settings.line2);
        values.put("City", pregnancy.settings.city);
        values.put("State", pregnancy.settings.state);
        values.put("StateOfResidence", pregnancy.imageUrl);
        values.put("CountryOfOrigin", pregnancy.thumbnailUrl);
        values.put("BodyToneId", pregnancy.fetalSkinToneId);
        return values;
    }

    /**
     * The same user row for the account model's {@link User} (InsertUserCommand, UserInsertHelper,
     * InitSkippedMigrateUserV2Command): each column holds the User field of its own name. User has no
     * StateOfResidence, CountryOfOrigin or BodyToneId, so those columns are left as stored.
     */
    public static ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("Email", user.getEmail());
        // As for Pregnancy: a server id of 0 or below (unset is -1) leaves the column out.
        if (user.getServerId() > 0L) {
            values.put("sUserId", user.getServerId());
        }
        ProviderUtils.putIfNotEmpty("sUserUid", user.getServerUid(), values);
        ProviderUtils.putIfNotEmpty("Gender", user.getGender(), values);
        // Same rule as for Pregnancy: a Long.MIN_VALUE birthday clears Birthdate, while a
        // Long.MIN_VALUE creation date leaves DateCreated untouched.
        values.put("Birthdate", user.getBirthday() == Long.MIN_VALUE ? null : Long.valueOf(user.getBirthday()));
        if (user.getDateCreated() != Long.MIN_VALUE) {
            values.put("DateCreated", user.getDateCreated());
        }
        // The address getters are written unchecked, so a null from any of them clears its column.
        values.put("Zip", user.getZip());
        values.put("PostalCode", user.getPostalCode());
        values.put("ScreenName", user.getScreenName());
        values.put("FirstName", user.getFirstName());
        values.put("LastName", user.getLastName());
        values.put("AddressStatus", user.getAddressStatus());
        values.put("Address1", user.getAddress1());
        values.put("Address2", user.getAddress2());
        values.put("City", user.getCity());
        values.put("State", user.getState());
        return values;
    }

    /**
     * Reads the cursor's current row as the account model's {@link User}, with the markers
     * toContentValues(User) checks (-1 server id and address status, Long.MIN_VALUE dates).
     */
    public final User readUser(Cursor cursor) {
        User user = new User();
        user.mServerId = cursor.isNull(userIdIndex) ? -1 : cursor.getLong(userIdIndex);
        user.mServerUid = cursor.isNull(userUidIndex) ? null : cursor.getString(userUidIndex);
        user.mEmail = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
        user.mScreenName = cursor.isNull(screenNameIndex) ? null : cursor.getString(screenNameIndex);
        user.mBirthday = cursor.isNull(birthdateIndex) ? Long.MIN_VALUE : cursor.getLong(birthdateIndex);
        user.mDateCreated = cursor.isNull(dateCreatedIndex) ? Long.MIN_VALUE : cursor.getLong(dateCreatedIndex);
        user.mGender = cursor.isNull(genderIndex) ? null : cursor.getString(genderIndex);
        user.mFirstName = cursor.isNull(firstNameIndex) ? null : cursor.getString(firstNameIndex);
        user.mLastName = cursor.isNull(lastNameIndex) ? null : cursor.getString(lastNameIndex);
        // A null address status gives -1, and toContentValues(User) writes this -1 back unchanged
        // rather than as null.
        user.mAddressStatus = cursor.isNull(addressStatusIndex) ? -1 : cursor.getInt(addressStatusIndex);
        String zip = cursor.isNull(zipIndex) ? null : cursor.getString(zipIndex);
        // a stored "null" text counts as no zip, as for Pregnancy
        zip = zip == null || zip.equals("null") ? null : CommonUtils.normalizeDigits(zip);
        // The setters are chained, so each one must return the address object, and user.mAddress
        // must be non-null; StateOfResidence, CountryOfOrigin and BodyToneId are not read, which
        // matches toContentValues(User).
        user.mAddress.setZip(zip)
                .setPostalCode(cursor.isNull(postalCodeIndex) ? null : cursor.getString(postalCodeIndex))
                .setAddress1(cursor.isNull(address1Index) ? null : cursor.getString(address1Index))
                .setAddress2(cursor.isNull(address2Index) ? null : cursor.getString(address2Index))
                .setCity(cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex))
                .setState(cursor.isNull(stateIndex) ? null : cursor.getString(stateIndex));
        return user;
    }

    /**
     * Filled once by the constructor; map and readUser use them on any cursor with the same
     * layout.
     */
    public final int userIdIndex, userUidIndex, emailIndex, birthdateIndex, dateCreatedIndex,
            genderIndex, screenNameIndex, firstNameIndex, lastNameIndex, zipIndex, postalCodeIndex,
            addressStatusIndex, address1Index, address2Index, cityIndex, stateIndex, stateOfResidenceIndex, countryOfOriginIndex,
            bodyToneIdIndex;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for any absent column, so both readers
     * need all nineteen columns, even though readUser skips three of them.
     */
    public UserCursorHelper(Cursor cursor) {
        userIdIndex = cursor.getColumnIndexOrThrow("sUserId");
        userUidIndex = cursor.getColumnIndexOrThrow("sUserUid");
        emailIndex = cursor.getColumnIndexOrThrow("Email");
        birthdateIndex = cursor.getColumnIndexOrThrow("Birthdate");
        dateCreatedIndex = cursor.getColumnIndexOrThrow("DateCreated");
        genderIndex = cursor.getColumnIndexOrThrow("Gender");
        screenNameIndex = cursor.getColumnIndexOrThrow("ScreenName");
        zipIndex = cursor.getColumnIndexOrThrow("Zip");
        postalCodeIndex = cursor.getColumnIndexOrThrow("PostalCode");
        firstNameIndex = cursor.getColumnIndexOrThrow("FirstName");
        lastNameIndex = cursor.getColumnIndexOrThrow("LastName");
        addressStatusIndex = cursor.getColumnIndexOrThrow("AddressStatus");
        address1Index = cursor.getColumnIndexOrThrow("Address1");
        address2Index = cursor.getColumnIndexOrThrow("Address2");
        cityIndex = cursor.getColumnIndexOrThrow("City");
        stateIndex = cursor.getColumnIndexOrThrow("State");
        stateOfResidenceIndex = cursor.getColumnIndexOrThrow("StateOfResidence");
        countryOfOriginIndex = cursor.getColumnIndexOrThrow("CountryOfOrigin");
        bodyToneIdIndex = cursor.getColumnIndexOrThrow("BodyToneId");
    }

    @Override
    public final Pregnancy map(Cursor cursor) {
        Pregnancy pregnancy = new Pregnancy();
        // A null sUserId gives -1, which toContentValues(Pregnancy) then leaves out rather than
        // writing.
        pregnancy.localId = cursor.isNull(userIdIndex) ? -1 : cursor.getLong(userIdIndex);
        pregnancy.name = cursor.isNull(userUidIndex) ? null : cursor.getString(userUidIndex);
        // Email feeds pregnancyId, the reverse of toContentValues(Pregnancy).
        pregnancy.pregnancyId = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
        pregnancy.uid = cursor.isNull(screenNameIndex) ? null : cursor.getString(screenNameIndex);
        pregnancy.birthday = cursor.isNull(birthdateIndex) ? Long.MIN_VALUE : cursor.getLong(birthdateIndex);
        pregnancy.expectedBirthday = cursor.isNull(dateCreatedIndex) ? Long.MIN_VALUE : cursor.getLong(dateCreatedIndex);
        pregnancy.status = cursor.isNull(genderIndex) ? null : cursor.getString(genderIndex);
        String zip = cursor.isNull(zipIndex) ? null : cursor.getString(zipIndex);
        // a stored "null" text counts as no zip
        if (zip == null || zip.equals("null")) {
            zip = null;
        } else {
            zip = CommonUtils.normalizeDigits(zip);
        }
        // The Pregnancy constructor must supply a non-null settings object for these assignments
        // to succeed.
        pregnancy.settings.zip = zip;
        pregnancy.settings.postalCode = cursor.isNull(postalCodeIndex) ? null : cursor.getString(postalCodeIndex);
        pregnancy.region = cursor.isNull(firstNameIndex) ? null : cursor.getString(firstNameIndex);
        pregnancy.locale = cursor.isNull(lastNameIndex) ? null : cursor.getString(lastNameIndex);
        pregnancy.birthType = cursor.isNull(addressStatusIndex) ? -1 : cursor.getInt(addressStatusIndex);
        pregnancy.settings.line1 = cursor.isNull(address1Index) ? null : cursor.getString(address1Index);
        pregnancy.settings.line2 = cursor.isNull(address2Index) ? null : cursor.getString(address2Index);
        pregnancy.settings.city = cursor.isNull(cityIndex) ? null : cursor.getString(cityIndex);
        pregnancy.settings.state = cursor.isNull(stateIndex) ? null : cursor.getString(stateIndex);
        pregnancy.imageUrl = cursor.isNull(stateOfResidenceIndex) ? null : cursor.getString(stateOfResidenceIndex);
        pregnancy.fetalSkinToneId = cursor.isNull(bodyToneIdIndex) ? null : cursor.getString(bodyToneIdIndex);
        pregnancy.thumbnailUrl = cursor.isNull(countryOfOriginIndex) ? null : cursor.getString(countryOfOriginIndex);
        return pregnancy;
    }

    /**
     * Holds the same nineteen names as PROJECTION in another order; the constructor looks them up
     * by name, so either array works as a projection, but code that reads by position must use one
     * array consistently.
     */
    public static final String[] columnNames = {
            "sUserId",
            "sUserUid",
            "Email",
            "Birthdate",
            "Gender",
            "ScreenName",
            "FirstName",
            "LastName",
            "Zip",
            "PostalCode",
            "DateCreated",
            "AddressStatus",
            "Address1",
            "Address2",
            "City",
            "State",
            "StateOfResidence",
            "CountryOfOrigin",
            "BodyToneId",
    };
}
