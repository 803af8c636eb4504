/*
 * Maps loss-mode type codes to feed URLs and community group ids, reads the active mode from the
 * account, and converts loss times to and from week numbers. Loss times are millisecond offsets
 * where 0 matches week 42 and each 604800000 ms (one week) shifts one week.
 */
package com.zennezo.utils;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class HealingUtils {
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	public static final String CONTENT_URL_MISCARRIAGE =
			UrlUtils.fixContentUrl("~/miscarriage-support-feed/");

	public static final String CONTENT_URL_STILL_BIRTH =
			UrlUtils.fixContentUrl("~/stillbirth-support-feed/");

	public static final String CONTENT_URL_CHILD_LOSS =
			UrlUtils.fixContentUrl("~/child-loss-support-feed/");

	public static final String CONTENT_URL_MEDICAL_LOSS =
			UrlUtils.fixContentUrl("~/medical-loss-feed");

	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_MISCARRIAGE = 0;
	public static final int TYPE_STILL_BIRTH = 1;
	public static final int TYPE_CHILD_LOSS = 2;
	public static final int TYPE_MEDICAL_LOSS = 3;
	public static final int TYPE_NO_MODE = 4;

	/* Default loss mode is Miscarriage one */
	public static final int TYPE_DEFAULT = TYPE_MISCARRIAGE;

	/**
	 * TYPE_UNKNOWN, TYPE_NO_MODE and any unlisted code fall through the switch and yield null.
	 */
	@Nullable
	public static String getContentUrl(@Type int healingType) {
		String contentUrl = null;
		switch (healingType) {
			case TYPE_MISCARRIAGE:
				contentUrl = CONTENT_URL_MISCARRIAGE;
				break;
			case TYPE_STILL_BIRTH:
				contentUrl = CONTENT_URL_STILL_BIRTH;
				break;
			case TYPE_CHILD_LOSS:
				contentUrl = CONTENT_URL_CHILD_LOSS;
				break;
			case TYPE_MEDICAL_LOSS:
				contentUrl = CONTENT_URL_MEDICAL_LOSS;
				break;
		}
		return contentUrl;
	}

	/**
	 * Miscarriage has its own group and the other three loss types share one; any other code gives
	 * null.
	 */
	@Nullable
	public static String getCommunityFeaturedDiscussionsGroupUid(@Type int healingType) {
		switch (healingType) {
			case TYPE_MISCARRIAGE: {
				return "miscarriage-support";
			}
			case TYPE_STILL_BIRTH:
			case TYPE_CHILD_LOSS:
			case TYPE_MEDICAL_LOSS: {
				return "grief-loss";
			}
		}
		return null;
	}

	/**
	 * @param context To use, can be {@code null}
	 * @param userAccount User account
	 * @return Healing type or {@link #TYPE_NO_MODE} if healing mode is not selected
	 */
	public static int getType(@Nullable Context context, @Nullable Account userAccount) {
		// Without a context the account cannot be read, so no mode is reported.
		return context != null
				? AccountManagerHelper.getAccountInfo(context, userAccount).getHealingCurrentActiveMode()
				: TYPE_NO_MODE;
	}

	/**
	 * For example, -1209600000 ms is -2 weeks, giving 42 - 2 = 40 before fixPregnancyWeek; integer
	 * division truncates toward zero, so a partial week is dropped.
	 */
	public static int getHealingLossWeek(long timeOfLoss) {
		if (timeOfLoss == Long.MIN_VALUE) {
			/* Means loss time is not set */
			return -2;
		} else if (timeOfLoss > 0) {
			/* In the future */
			return -1;
		} else {
			return PregnancyController.fixPregnancyWeek(
					42 + (int) (timeOfLoss / 604800000L));
		}
	}

	/**
	 * Inverse of getHealingLossWeek: week 40 gives (40 - 42) * 604800000 = -1209600000, and the
	 * long literal makes the multiplication 64-bit.
	 */
	public static long getPregnancyTimeOfLoss(int healingWeek) {
		return (healingWeek - 42) * 604800000L;
	}

	/**
	 * Returns the birth time past the due date, at least 1 ms: a birth on or before the due date
	 * is logged and treated as 1 ms after it.
	 */
	public static long getChildTimeOfLoss(long calculatedPregnancyDueDate, long childBirthTime) {
		if (childBirthTime <= calculatedPregnancyDueDate) {
			childBirthTime = calculatedPregnancyDueDate + 1;
			Log.crashlytics("HealingUtils", "Child birth date in the future");
		}
		return childBirthTime - calculatedPregnancyDueDate;
	}

	/**
	 * Legacy status mapping: 0 is no mode, -1 child loss, above 20 stillbirth, and anything else,
	 * including -2 (rewritten to 13), miscarriage; e.g. 25 gives TYPE_STILL_BIRTH.
	 */
	@Deprecated()
	@Type
	public static int getType(int status) {
		if (status == 0) {
			return TYPE_NO_MODE;
		} else {
			if (status == -2) {
				status = 13;
			}
			if (status == -1) {
				return TYPE_CHILD_LOSS;
			} else if (status > 20) {
				return TYPE_STILL_BIRTH;
			} else {
				return TYPE_MISCARRIAGE;
			}
		}
	}
}
