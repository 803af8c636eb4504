/*
 * Stores a request code in a fragment argument bundle under a private key, reads it back, and
 * builds fragment tags from class names.
 */
package com.zennezo.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class FragmentUtils {

	private static final String
	EXTRA_TARGET_REQUEST_CODE = "com.zennezo.utils.FragmentUtils.TARGET_REQUEST_CODE";

	public static final int INVALID_REQUEST_CODE = -1;

	public static void setTargetFragment(@NonNull Bundle args, int requestCode) {
		args.putInt(EXTRA_TARGET_REQUEST_CODE, requestCode);
	}

	/**
	 * Returns -1 when the fragment has no arguments or no code was stored.
	 */
	public static int getTargetRequestCode(@NonNull Fragment fragment) {
		int res = INVALID_REQUEST_CODE;
		Bundle args = fragment.getArguments();
		if (args != null) {
			res = args.getInt(EXTRA_TARGET_REQUEST_CODE, res);
		}
		return res;
	}

	@NonNull
	public static String getTag(@NonNull Class<?> type) {
		return type.getName();
	}

	/**
	 * Appends the postfix to the class name, e.g. 'com.app.EditFragment' plus '#2'.
	 */
	@NonNull
	public static String getTag(@NonNull Class<?> type, @NonNull String postfix) {
		return type.getName().concat(postfix);
	}
}
