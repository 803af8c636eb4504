/*
 * Collects a user's account, profile, address and trying-to-conceive values into nullable fields
 * through chainable setters, then turns them into the nested JSON body for a user request. The
 * setters only copy or clear fields, and each later call overwrites what an earlier one set.
 * Nothing is serialized until build(), which writes a key only when its field holds a usable
 * value. Because of that, a null field omits its key rather than sending null.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.Address;
import com.zennezo.content.model.ConceptionTypeUtils;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserV2RequestBodyBuilder {
    public String email;
    public String password;
    public String username;

    public String firstName;
    public String lastName;
    public String gender;
    /**
     * Boxed so null can mean "omit"; build() also treats two sentinel values specially.
     */
    public Long birthday;

    public String zip;
    public String postalCode;
    public String ageGroup;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String countryOfOrigin;

    public Boolean tryingToConceive;
    public Long startDate;
    public Integer conceptionType;

    public UserV2RequestBodyBuilder() {
    }

    /**
     * A null user clears every user-derived field, including address and trying-to-conceive, but
     * leaves password, ageGroup and countryOfOrigin as they were.
     */
    public UserV2RequestBodyBuilder setUser(@Nullable User user) {
        if (user != null) {
            email = user.getEmail();
            username = user.getScreenName();
            firstName = user.getFirstName();
            lastName = user.getLastName();
            gender = user.getGender();
            birthday = user.getBirthday();

            setAddress(user.getAddress());

            TryingToConceive tryingToConceive = user.getTryingToConceive();
            setTryingToConceive(tryingToConceive);
        } else {
            email = username = firstName = lastName = gender = null;
            birthday = null;
            setAddress(null);
            setTryingToConceive(null);
        }
        return this;
    }

    /**
     * Declared final so that setUser, which calls it, always runs this version.
     */
    public final UserV2RequestBodyBuilder setAddress(@Nullable Address address) {
        if (address != null) {
            zip = address.getZip();
            postalCode = address.getPostalCode();
            address1 = address.getAddress1();
            address2 = address.getAddress2();
            city = address.getCity();
            state = address.getState();

        } else {
            zip = postalCode = address1 = address2 = city = state = null;
        }
        return this;
    }

    public UserV2RequestBodyBuilder setAgeGroup(@Nullable String ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    public UserV2RequestBodyBuilder setCountryOfOrigin(@Nullable String origin) {
        this.countryOfOrigin = origin;
        return this;
    }

    public UserV2RequestBodyBuilder setPassword(@Nullable String password) {
        this.password = password;
        return this;
    }

    /**
     * A null data object changes nothing; otherwise the user is copied first, then the password
     * and age group.
     */
    public UserV2RequestBodyBuilder setRegisterUserData(@Nullable RegisterUserData data) {
        if (data != null) {
            setUser(data.getUser());
            setPassword(data.getPassword());
            setAgeGroup(data.getAgeGroup());
        }
        return this;
    }

    /**
     * Maps three input states to three outputs: null leaves all three fields null, active copies
     * the start date and type, and inactive sends an explicit false with the date and type cleared
     * so stale values are not sent.
     */
    public UserV2RequestBodyBuilder setTryingToConceive(@Nullable TryingToConceive tryingToConceive) {
        if (tryingToConceive == null) {
            this.tryingToConceive = null;
            startDate = null;
            conceptionType = null;
        } else if (tryingToConceive.isActive()) {
            this.tryingToConceive = tryingToConceive.isActive();
            startDate = tryingToConceive.getStartDate();
            conceptionType = tryingToConceive.getConceptionType();
        } else {
            this.tryingToConceive = false;
            startDate = null;
            conceptionType = null;
        }
        return this;
    }

    /**
     * Builds fresh JSON objects on each call, so it can be called repeatedly without the results
     * sharing state.
     */
    public @NonNull JSONObject build() throws JSONException {
        JSONObject body = new JSONObject();
        JSONObject userProfile = new JSONObject();
        JSONObject ttc = new JSONObject();

        ContentUtils.putNonEmpty(body, "Email", email);
        ContentUtils.putNonEmpty(body, "Username", username);
        ContentUtils.putNonEmpty(body, "Password", password);

        ContentUtils.putNonEmpty(userProfile, "FirstName", firstName);
        ContentUtils.putNonEmpty(userProfile, "LastName", lastName);
        if (!TextUtils.isEmpty(gender)) {
            // IsMom is derived from the raw gender before conversion: "m" gives false, and any
            // other non-empty value, for example "f", gives true.
            userProfile.put("Gender", UserJsonParser.toApiGender(gender));
            userProfile.put("IsMom", !"m".equals(gender));
        }
        // Long.MIN_VALUE means "not set"; Long.MIN_VALUE + 1 clears the birthday
        if (birthday != null && birthday != Long.MIN_VALUE) {
            // JSONObject.NULL writes an explicit JSON null, so the server sees a present BirthDate
            // key with null, unlike Long.MIN_VALUE, which leaves the key out.
            userProfile.put(
                    "BirthDate",
                    birthday == -9223372036854775807L ?
                            JSONObject.NULL :
                            birthday);
        }

        ContentUtils.putNonEmpty(userProfile, "MailingZip", zip);
        ContentUtils.putNonEmpty(userProfile, "MailingAddress1", address1);
        ContentUtils.putNonNull(userProfile, "MailingAddress2", address2);
        ContentUtils.putNonEmpty(userProfile, "MailingCity", city);
        ContentUtils.putNonEmpty(userProfile, "MailingState", state);
        // Uses the device's default locale rather than the address, with the name rendered in
        // English; for example, a default locale of fr_FR yields "France".
        ContentUtils.putNonEmpty(userProfile, "MailingCountry", Locale.getDefault().getDisplayCountry(Locale.US));
        ContentUtils.putNonEmpty(userProfile, "CountryOfOrigin", countryOfOrigin);
        ContentUtils.putNonEmpty(userProfile, "MailingPostalCode", postalCode);

        ContentUtils.putNonEmpty(userProfile, "AgeGroup", ageGroup);
        ContentUtils.putNonNull(userProfile, "IsTryingToConcieve", tryingToConceive);

        // A start date of Long.MIN_VALUE is treated as unset, just as null is, and is not sent.
        putIfChanged(ttc, "StartDate", startDate, Long.MIN_VALUE);
        // A conception type of 0 is skipped like null. putOpt also drops the key if the converted
        // value is null.
        if (conceptionType != null && !conceptionType.equals(0)) {
            ttc.putOpt("PlannedConceptionMethod", ConceptionTypeUtils.toApiContentType(conceptionType));
        }

        // A nested object is attached only if it received at least one key, so an inactive
        // trying-to-conceive state sends no TTC object.
        putNonEmptyObject(body, "TTC", ttc);
        putNonEmptyObject(body, "UserProfile", userProfile);

        return body;
    }

    public static void putNonEmptyObject(@NonNull JSONObject obj,
                                         @NonNull String key,
                                         @NonNull JSONObject value) throws JSONException {
        if (value.length() > 0) {
            obj.put(key, value);
        }
    }

    /**
     * Comparison uses equals, so a boxed Long equal to the skipped value is dropped; for example,
     * 5L with skippedValue 5L puts nothing.
     */
    public static void putIfChanged(@NonNull JSONObject obj,
                                    @NonNull String key,
                                    @Nullable Object value,
                                    @Nullable Object skippedValue) throws JSONException {
        if (value != null && !value.equals(skippedValue)) {
            obj.put(key, value);
        }
    }
}
