/*
 * Writes a Catalog of baby size sections, their items and sponsor tags into three provider tables,
 * changing only rows that differ from what is stored. buildResult calls queryCurrent to read the
 * stored sections and sponsors. It passes them, with the new catalog, to buildOperations, which
 * appends insert, update and delete operations to one list, and then applies that list as a single
 * batch. The static cleanupEnabled flag, set on each constructor call, decides whether items and
 * sponsors missing from the catalog are deleted; sections missing from it are deleted either way.
 * The static lock is also taken by LoadDefaultBabySizesCommand.
 */
package com.zennezo.content.commands;

import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.community.JobSchedulingCommand;
import models.Catalog;
import models.Item;
import models.Section;
import models.Tag;
import app.bridge.status.ResultStatus;
import app.sync2.BabySizeCategories;
import app.sync2.BabySizeCategorySponsors;
import app.sync2.BabySizes;
import app.sync2.BabySizesAll;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Network.f_2;
import com.zennezo.content.WTEContentProvider;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.BabySizeCategorySponsorCursorHelper;
import com.zennezo.utils.restorerecords.BabySizeCursorHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The command to save loaded {@link Catalog of baby sizes/categories} and {@link Tag sponsors} into the local database.
 */
public final class SaveBabySizesCommand extends JobSchedulingCommand {

	/**
	 * Lock for processing one task.
	 */
	public static final ReentrantLock lock = new ReentrantLock();
	/**
	 * Flag that indicates stale items and sponsors must be deleted from the database.
	 */
	public static final AtomicBoolean cleanupEnabled = new AtomicBoolean(true);

	@NonNull
	public static final Parcelable.Creator<SaveBabySizesCommand> CREATOR = new androidx.fragment.app.b_2(23);

	public final Catalog babySizes;

	public SaveBabySizesCommand(@NonNull Catalog babySizes, boolean enableCleanup) {
		// The flag is static, so this constructor changes it for every instance; buildOperations
		// reads whatever value the latest construction stored.
		cleanupEnabled.set(enableCleanup);
		this.babySizes = babySizes;
	}

	/**
	 * Only the catalog comes from the parcel; cleanupEnabled keeps its current value.
	 */
	public SaveBabySizesCommand(@NonNull Parcel source) {
		babySizes = ParcelWebUriUtils.readNullableParcelable(source, Catalog.class.getClassLoader(), Catalog.class);
	}

	/**
	 * Diffs newCatalog against existingData and appends operations in this order: for each section
	 * its header row, its items, then its stale items; after that, deletes for stale sections,
	 * sponsor upserts and sponsor deletes. It mutates both inputs: every section's item list is
	 * cleared, and each matched section is removed from the registry, so neither argument holds
	 * the same data afterwards.
	 */
	@SuppressWarnings({"ConstantConditions", "unchecked"})
	public static void buildOperations(@NonNull ArrayList<ContentProviderOperation> operations,
										@NonNull Catalog newCatalog,
										@NonNull Pair<ActivityRegistry, HashMap<String, Tag>> existingData) {
		final ActivityRegistry existingSections = existingData.first;
		// Prepare operations for sizes.
		for (Section newSection : newCatalog.sections) {
			// Flatten the section.
			List<Item> newItems = newSection != null ? new ArrayList<>(newSection.items) : Collections.emptyList();
			if (newSection != null) {
				// Both sides have their items emptied before the equals check below, so that check
				// compares only the header fields; the items were copied out first and are diffed
				// one by one.
				newSection.items.clear();
			}
			int newSectionType = newSection.type;
			@Nullable Section existingSection = (Section) ActivityPayloadRegistry.get(existingSections, newSectionType);
			// Sections left in the registry afterwards were not received.
			existingSections.remove(newSectionType);
			List<Item> existingItems;
			if (existingSection != null) {
				existingItems = new ArrayList<>(existingSection.items);
				existingSection.items.clear();
			} else {
				existingItems = Collections.emptyList();
			}
			// A section equal to its stored copy writes no row. Otherwise the row at
			// BabySizes/type is updated, or inserted when the type is new, with the type as _id;
			// for example, type 12 stored with another name yields an update on BabySizes/12.
			if (!newSection.equals(existingSection)) {
				ContentProviderOperation.Builder builder;
				if (existingSection == null) {
					builder = ContentProviderOperation.newInsert(BabySizes.CONTENT_URI);
				} else {
					Uri sectionUri = Uri.withAppendedPath(BabySizes.CONTENT_URI, String.valueOf(newSectionType));
					builder = ContentProviderOperation.newUpdate(sectionUri);
				}
				ContentValues values = new ContentValues(5);
				values.put("_id", newSection.type);
				values.put("weight_imperial", newSection.name);
				values.put("weight_metric", newSection.label);
				values.put("length_imperial", newSection.code);
				values.put("length_metric", newSection.description);
				operations.add(builder
						.withValues(values)
						.build());
			}
			// Create operations for updating or inserting flattened items.
			final Set<String> receivedRecords = new HashSet<>();
			for (Item item : newItems) {
				String itemId = item.id;
				receivedRecords.add(itemId);
				@Nullable Item matchItem = null;
				// Items are matched by id within the same section only, using a linear scan, so an
				// item that moves to another week becomes an insert there and, with cleanup on, a
				// delete in its old week when that week is also sent.
				for (Item e : existingItems) {
					if (TextUtils.equals(e.id, itemId)) {
						matchItem = e;
						break;
					}
				}
				if (!item.equals(matchItem)) {
					ContentProviderOperation.Builder builder;
					if (matchItem == null) {
						builder = ContentProviderOperation.newInsert(BabySizeCategories.CONTENT_URI);
					} else {
						// Stored items are keyed by week and ct_type, so the update touches only
						// this item's row in this section.
						String selection = "week=? AND ct_type=?";
						String[] selectionArgs = {
								String.valueOf(newSectionType),
								itemId
						};
						builder = ContentProviderOperation.newUpdate(BabySizeCategories.CONTENT_URI)
								.withSelection(selection, selectionArgs);
					}
					ContentValues values = new ContentValues(20);
					values.put("week", newSectionType);
					// The columns in BabySizeCursorHelper's reading order: flag 1 is sponsored, flag 2
					// informational.
					values.put("ct_type", item.id);
					values.put("ct_name", item.title);
					values.put("ct_prefix", item.category);
					values.put("ct_reg_prefix", item.slug);
					values.put("ct_object", item.color);
					values.put("ct_icon_url", item.size);
					values.put("ct_order", item.rank);
					values.put("ct_sponsored", item.isHidden());
					values.put("ct_weight_imperial", item.price);
					values.put("ct_weight_metric", item.currency);
					values.put("ct_length_imperial", item.sku);
					values.put("ct_length_metric", item.summary);
					values.put("ct_enabled", item.enabled);
					values.put("ct_sunset_date", item.timestamp);
					values.put("ct_informational", item.isPinned());
					values.put("ct_description", item.url);
					values.put("ct_icon_alt_text", item.imageUrl);
					values.put("ct_icon_credit_text", item.iconUrl);
					values.put("ct_icon_credit_url", item.code);
					operations.add(builder
							.withValues(values)
							.build());
				}
			}
			// Worked example: stored week 12 holds items A and B, and the catalog sends a changed
			// A and a new C. This yields an update for A and an insert for C, plus a delete for B
			// only while cleanup is enabled.
			if (cleanupEnabled.get()) {
				// Delete not received records.
				for (int i = existingItems.size() - 1; i >= 0; --i) {
					String id = existingItems.get(i).id;
					if (!receivedRecords.contains(id)) {
						String selection = "week=? AND ct_type=?";
						String[] selectionArgs = {String.valueOf(newSectionType), id};
						operations.add(ContentProviderOperation
								.newDelete(BabySizeCategories.CONTENT_URI)
								.withSelection(selection, selectionArgs)
								.build());
					}
				}
			}
		}
		// Delete not received sections.
		for (int i = 0, n = existingSections.size(); i < n; ++i) {
			int sectionId = existingSections.keyAt(i);
			operations.add(ContentProviderOperation
					.newDelete(Uri.withAppendedPath(BabySizes.CONTENT_URI, String.valueOf(sectionId)))
					.build());
		}
		final HashMap<String, Tag> existingTagMapping = existingData.second;
		final Set<String> receivedTags = new HashSet<>();
		// Prepare operations for sponsors.
		for (Tag tag : newCatalog.tags) {
			// Sponsors are keyed by label, which is stored as cts_type and used as the selection
			// for both updates and deletes.
			String id = tag.label;
			receivedTags.add(id);
			@Nullable Tag matchTag = existingTagMapping.get(id);
			if (!tag.equals(matchTag)) {
				ContentProviderOperation.Builder builder;
				if (matchTag == null) {
					builder = ContentProviderOperation.newInsert(BabySizeCategorySponsors.CONTENT_URI);
				} else {
					String selection = "cts_type=?";
					String[] selectionArgs = {id};
					builder = ContentProviderOperation.newUpdate(BabySizeCategorySponsors.CONTENT_URI)
							.withSelection(selection, selectionArgs);
				}
				ContentValues values = new ContentValues(5);
				values.put("cts_type", tag.label);
				values.put("cts_name", tag.value);
				values.put("cts_attr_text", tag.hint);
				values.put("cts_logo_url", tag.icon);
				values.put("cts_enabled", tag.enabled);
				operations.add(builder
						.withValues(values)
						.build());
			}
		}
		// Remove not received sponsors.
		if (cleanupEnabled.get()) {
			// The map still holds every stored sponsor, matched or not, so only labels absent from
			// receivedTags get a delete.
			for (Tag tag : existingTagMapping.values()) {
				String id = tag.label;
				if (!receivedTags.contains(id)) {
					String selection = "cts_type=?";
					String[] selectionArgs = {id};
					operations.add(ContentProviderOperation.newDelete(BabySizeCategorySponsors.CONTENT_URI)
							.withSelection(selection, selectionArgs).build());
				}
			}
		}
	}

	/**
	 * Reads the stored state: rows of the joined BabySizesAll view grouped into sections by type,
	 * and every sponsor keyed by label. A null cursor leaves the matching container empty, which
	 * makes buildOperations treat all incoming data of that kind as new.
	 */
	@NonNull
	public static Pair<ActivityRegistry, HashMap<String, Tag>> queryCurrent(@NonNull ContentResolver resolver) {
		final ActivityRegistry existingSections = new ActivityRegistry(42);
		try (Cursor cursor = resolver.query(BabySizesAll.CONTENT_URI, BabySizeCursorHelper.COLUMNS, null, null, null)) {
			if (cursor != null) {
				BabySizeCursorHelper helper = new BabySizeCursorHelper(cursor, false);
				while (cursor.moveToNext()) {
					f_2 buffer = helper.read(cursor);
					Section section = (Section) buffer.b;
					int sectionType = section.type;
					@Nullable Section currentSection = (Section) ActivityPayloadRegistry.get(existingSections, sectionType);
					// The first row seen for a type supplies the section kept in the registry;
					// each later row of that type adds its item to that section.
					if (currentSection == null) {
						existingSections.put(sectionType, section);
					} else {
						currentSection.items.add((Item) buffer.c);
					}
				}
			}
		}
		final HashMap<String, Tag> existingTagMapping = new HashMap<>();
		try (Cursor cursor = resolver.query(BabySizeCategorySponsors.CONTENT_URI,
				BabySizeCategorySponsorCursorHelper.COLUMNS,
				null,
				null,
				null)) {
			if (cursor != null) {
				BabySizeCategorySponsorCursorHelper helper = new BabySizeCategorySponsorCursorHelper(cursor);
				while (cursor.moveToNext()) {
					Tag buffer = (Tag) helper.read(cursor);
					// If a label repeats, the last row read wins.
					existingTagMapping.put(buffer.label, buffer);
				}
			}
		}
		return new Pair<>(existingSections, existingTagMapping);
	}

	@NonNull
	@Override
	public final Bundle buildResult() {
		Bundle result = new Bundle();
		Catalog newData = babySizes;
		try {
			final ContentResolver resolver = context.getContentResolver();
			Pair<ActivityRegistry, HashMap<String, Tag>> existingData = queryCurrent(resolver);
			final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			buildOperations(operations, newData, existingData);
			// An empty list skips applyBatch, so a catalog identical to the stored data costs two
			// queries and no write.
			ContentProviderResult[] results = operations.isEmpty() ? null :
					resolver.applyBatch("com.zennezo.provider", operations);
			int operationsCount = results != null ? results.length : 0;
			// Observers of BabySizesAll are notified only when the batch ran at least one
			// operation.
			if (operationsCount > 0) {
				WTEContentProvider.notifyChange(resolver, BabySizesAll.CONTENT_URI, false);
			}
			ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
		} catch (SQLException | RemoteException | OperationApplicationException e) {
			logFailure("Fail to save baby sizes", e);
			ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
		}
		return result;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SaveBabySizesCommand that = (SaveBabySizesCommand) o;
		// Equality and hash depend only on the catalog, not on the static cleanup flag.
		return Objects.equals(babySizes, that.babySizes);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(babySizes);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelWebUriUtils.writeNullableParcelable(dest, babySizes, flags);
	}
}
