/*
 * Hands out request codes from a shared atomic counter using a compare-and-set loop, so concurrent
 * callers get distinct values until wrap-around.
 */
package com.zennezo.notification;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counter for unique notification request codes.
 */
public final class NotificationRequestCodes {

	public static final int FEEDING_SERVICE = 0x0E << 8;

	public static final AtomicInteger requestCodeCounter = new AtomicInteger(1);

	public static int nextCycledValue(@NonNull AtomicInteger counter) {
		int prev;
		int next;
		do {
			prev = counter.get();
			next = prev + 1;
			// Past 0xff the counter restarts at 1, so values from 1 stay within 1 to 0xff.
			if (next > 0xff) {
				next = 0x01;
			}
		} while (!counter.compareAndSet(prev, next));
		return prev;
	}

	public static int nextRequestCode() {
		return nextCycledValue(requestCodeCounter);
	}

}
