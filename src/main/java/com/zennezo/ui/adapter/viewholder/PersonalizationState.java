/*
 * Holds the baby and body values used to personalize pregnancy or child content, filled from an
 * AccountInfo by one of two factories. Each factory creates an empty instance and runs the
 * matching apply method, which sets all six fields on every path, so an instance can also be
 * refreshed in place. equals and hashCode cover the same six fields, so two states are equal
 * exactly when every field matches.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;
import com.zennezo.ui.fragment.YourBabyBodyDetailsFragment;
import com.zennezo.utils.PregnancyController;
import com.qualalia.view.R;

public final class PersonalizationState {
	
	public String babyName;
	public boolean personalizationEnabled;
	public String babyGender;
	public String babySizeType;
	public String yourBodyPrefix;
    public String measurementSystem;
	
	@NonNull
	public static PersonalizationState getPregnancyInstance(
			@NonNull Context context,
			@NonNull AccountInfo accountInfo) {
		PersonalizationState state = new PersonalizationState();
		state.applyPregnancyDefaults(context, accountInfo);
		return state;
	}

	@NonNull
    public static PersonalizationState getChildInstance(
            @NonNull Context context,
            @NonNull AccountInfo accountInfo) {
        PersonalizationState state = new PersonalizationState();
        state.applyChildDefaults(context, accountInfo);
        return state;
    }
	
	public boolean isPersonalizationEnabled() {
		return personalizationEnabled;
	}
	
	@Nullable
	public String getBabyName() {
		return babyName;
	}
	
	@NonNull
	public String getBabyGender() {
		return babyGender;
	}
	
	@NonNull
    public String getBabySizeType() {
		return babySizeType;
	}
	
	@Nullable
    public String getYourBodyPrefix() {
		return yourBodyPrefix;
	}

    @NonNull
    public String getMeasurementSystem() {
        return measurementSystem;
    }

	/**
	 * Changing any field after the object is stored in a hash-based collection also changes its
	 * hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		PersonalizationState that = (PersonalizationState) obj;
		return personalizationEnabled == that.personalizationEnabled
				&& ObjectsCompat.equals(babyName, that.babyName)
				&& ObjectsCompat.equals(babyGender, that.babyGender)
				&& ObjectsCompat.equals(babySizeType, that.babySizeType)
				&& ObjectsCompat.equals(measurementSystem, that.measurementSystem)
                && ObjectsCompat.equals(yourBodyPrefix, that.yourBodyPrefix);
	}
	
	@Override
	public int hashCode() {
		return ObjectsCompat.hash(personalizationEnabled,
				babyName,
				babyGender,
				babySizeType,
				measurementSystem,
                yourBodyPrefix);
	}
	
	public final void applyPregnancyDefaults(
			@NonNull Context context,
			@NonNull AccountInfo accountInfo) {
		// When personalization is off, gender becomes "unknown" and no name is kept, but the size
		// type, measurement system and prefix are still set below.
		personalizationEnabled = YourBabyBodyDetailsFragment.isPersonalizationEnabled(accountInfo);
		if (personalizationEnabled) {
			babyName = accountInfo.getBabyName();
			babyGender = accountInfo.getBabyGender();
			// An empty name and the placeholder "Baby-To-Be", in any letter case, both become
			// null, so callers can test for null alone.
			if (TextUtils.isEmpty(babyName) ||
					"Baby-To-Be".equalsIgnoreCase(babyName)) {
				babyName = null;
			}
		} else {
			babyGender = "unknown";
			babyName = null;
		}
		babySizeType = accountInfo.getBabySizeType();
		if (accountInfo.hasAccount()) {
			// Uses the stored "m_msys" value and falls back to "i"; without an account "i" is used
			// directly.
			measurementSystem = accountInfo.getString("m_msys", "i");
			String userName = accountInfo.getString("FirstName", null);
			// Only an account gender of "f" gets a prefix: the female prefix with FirstName filled
			// in, or the default description prefix when FirstName is empty or absent. Any other
			// gender gets null.
			if (TextUtils.equals(accountInfo.getGender(), "f")) {
				yourBodyPrefix = TextUtils.isEmpty(userName) ?
						context.getString(R.string.default_your_body_description_prefix) :
						context.getString(R.string.your_body_female_prefix, userName);
			} else {
                yourBodyPrefix = null;
			}
		} else {
            measurementSystem = "i";
            yourBodyPrefix = null;
		}
	}
    /**
     * Follows the same steps as the pregnancy defaults, with these differences: personalization is
     * on only when PregnancyController reports a child for the due date and birth report, "Baby"
     * also counts as no name, and the size type is always "fruits". The prefix is always null.
     */
    public final void applyChildDefaults(
            @NonNull Context context,
            @NonNull AccountInfo accountInfo) {
        personalizationEnabled = PregnancyController.isChild(accountInfo.getDueDateSafe(), accountInfo.hasReportedBirth());
        if (personalizationEnabled) {
            babyName = accountInfo.getBabyName();
            babyGender = accountInfo.getBabyGender();
            if (TextUtils.isEmpty(babyName) ||
                    "Baby-To-Be".equalsIgnoreCase(babyName) ||
                    "Baby".equalsIgnoreCase(babyName)) {
                babyName = null;
            }
        } else {
            babyGender = "unknown";
            babyName = null;
        }

        babySizeType = "fruits";

        if (accountInfo.hasAccount()) {
            measurementSystem = accountInfo.getString("m_msys", "i");
        } else {
            measurementSystem = "i";
        }

        yourBodyPrefix = null;
    }
}
