/*
 * One class serves three roles through the shared Object field target, whose type depends on
 * setup: an LruCache managed by ensureCache, a ContentValues array filled after initSamples, or a
 * WeakReference to a View for the image callbacks. The two int fields change meaning with the
 * role. Only methods matching the chosen role may be called, since each casts target to its own
 * type.
 */
package app.breastfeeding;

import app.imageloader.ImageCallback;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;


import android.util.LruCache;

import java.lang.ref.WeakReference;

public class AdMetricsSampler implements ImageCallback {

	public Object target;
	public int fixedSampleSize;
	public int sampleCount;

	public AdMetricsSampler() {
		this.target = new AdMetricsSampler[256];
		this.fixedSampleSize = 0;
		this.sampleCount = 0;
	}

	public void ensureCache() {
		// Mode 2 keeps a cache bounded to sampleCount entries and rejects a count of zero or
		// below. Modes 1 and 3 keep an effectively unbounded cache. A cache whose max size already
		// matches is reused, and any other mode drops target.
		switch (fixedSampleSize) {
			case 2:
				if (sampleCount <= 0) {
					throw new IllegalArgumentException();
				}
				if (target == null || ((LruCache)target).maxSize() != sampleCount) {
					target = new LruCache(sampleCount);
				}
				break;
			case 1:
			case 3:
				if (target == null || ((LruCache)target).maxSize() != Integer.MAX_VALUE) {
					target = new LruCache(Integer.MAX_VALUE);
				}
				break;
			default:
				target = null;
				break;
		}
	}

	public AdMetricsSampler(View adImageView, int notSelected, int selected) {
		// The view is held weakly so the callbacks skip one that has been collected. notSelected
		// is the visibility applied on success and selected the one applied on failure.
		this.target = new WeakReference<>(adImageView);
		this.fixedSampleSize = notSelected;
		this.sampleCount = selected;
	}

	public ContentValues createMetric(int adMetricType, @Nullable String value) {
		ContentValues values = new ContentValues(fixedSampleSize);
		values.put("metric_type", adMetricType);
		values.put("metric_value", value);
		return values;
	}

	public void initSamples(int maxsamples) {
		// Resets the fill count. Each add*Metric stores at sampleCount and then increments it, so
		// a call beyond maxsamples throws ArrayIndexOutOfBoundsException.
		this.target = new ContentValues[maxsamples];
		this.sampleCount = 0;
	}

	public void addDoubleMetric(int adMetricType, double value) {
		((ContentValues[]) this.target)[sampleCount++] = createMetric(adMetricType, String.valueOf(value));
	}

	public void addIntMetric(int adMetricType, int value) {
		((ContentValues[]) this.target)[sampleCount++] = createMetric(adMetricType, String.valueOf(value));
	}

	public int getFixedSampleSize() {
		return this.fixedSampleSize;
	}

	public int getSampleCount() {
		return this.sampleCount;
	}

	public void addLongMetric(int adMetricType, long value) {
		((ContentValues[]) this.target)[sampleCount++] = createMetric(adMetricType, String.valueOf(value));
	}

	public void addStringMetric(int adMetricType, String value) {
		((ContentValues[]) this.target)[sampleCount++] = createMetric(adMetricType, TextUtils.isEmpty(value) ? "" : value);
	}

	@Override
	public void onSuccess() {
		View view = (View) ((WeakReference) this.target).get();
		if (view != null) {
			view.setVisibility(this.fixedSampleSize);
		}
	}

	@Override
	public void onFailure() {
		View view = (View) ((WeakReference) this.target).get();
		if (view != null) {
			view.setVisibility(this.sampleCount);
		}
	}

	// Leaves all fields at their defaults
	public AdMetricsSampler(int ignored) {
	}
}
