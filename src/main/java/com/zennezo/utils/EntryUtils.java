/*
 * Converts content-section models into feed entries, list-article items and resource blocks, and
 * classifies sections and entries. Whole TopicSections are mapped item by item through the
 * single-item converters, so asPregnancyEntries and toSymptom take their field choices from
 * asPregnancyEntry and toListArticleItem. The article content type set on a ContentEntry is the
 * marker that isVideoEntry later reads. getItemGuid picks each entry's identifier.
 */
package com.zennezo.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.ResourceItem;
import com.zennezo.content.model.SourceType;
import com.zennezo.content.model.articles.SectionItem;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.tracking.TrackingManager2Helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

final public class EntryUtils {

	/**
	 * Tag value that makes isTrackingAllowed return false when it appears in an item's tag list.
	 */
	public static final String CONTENT_IDENTIFIED_DO_NOT_TRACK = "Do Not Track";

	@Retention(RetentionPolicy.SOURCE)
	public @interface SectionType {
	}
	public static final int SECTION_TYPE_DAILY_READS = 0;
	public static final int SECTION_TYPE_SYMPTOMS = 1;
	public static final int SECTION_TYPE_RESOURCES = 2;
	public static final int SECTION_RECOMMENDED_PRODUCTS = 2;

	/**
	 * Keeps the section's item order; a section with no items yields an empty list.
	 */
	@NonNull
	public static List<PregnancyFeed.Entry> asPregnancyEntries(@NonNull TopicSection section) {
		final List<PregnancyFeed.Entry> entries = new ArrayList<>();
		for (SectionItem item : section.getItems()) {
			entries.add(asPregnancyEntry(item));
		}
		return entries;
	}

	@NonNull
	public static PregnancyFeed.Entry asPregnancyEntry(@NonNull SectionItem item) {
		// isVideoEntry compares against the same content type value chosen here, so the two must
		// change together.
		Video video = item.getVideo();
		// 131073 marks video content, 0 marks no special content type
		int type = video != null
				? 131073
				: 0;
		return new PregnancyFeed.ContentEntry(SourceType.CURATED)
				.setProductSponsor(item.getProductSponsor())
				.setVideo(video)
				.setIsVideoArticle(item.hasVideo())
				.setArticleContentType(type)
				.setContentIds(item.getContentIds())
				.setTitle(item.getTitle())
				.setHeadline(item.getHeadLine())
				.setDescription(item.getDescription())
				.setGuid(getItemGuid(item))
				.setLink(item.getLink())
				.setCoverImageUrl(item.getImageUrl())
				.setTrackingAllowed(item.isTrackingAllowed());
	}

	@NonNull
	public static SectionItem asSectionItem(@NonNull Video video) {
		return new SectionItem()
				.setTitle(video.getVideoName())
				.setVideo(video)
				.setTrackingAllowed(video.isTrackingAllowed());
	}

	@NonNull
	public static PregnancyWeekSummary.ListArticle.Item toListArticleItem(@NonNull SectionItem item) {
		PregnancyWeekSummary.ListArticle.Item lai = new PregnancyWeekSummary.ListArticle.Item();
		lai.setTitle(item.getTitle());
		lai.setDescription(item.getDescription());
		lai.setImageUrl(item.getImageUrl());
		lai.setLink(item.getLink());
		return lai;
	}

	/**
	 * Chooses by name prefix: 'glossary-week-5' gives SYMPTOMS and 'resources' gives RESOURCES; a
	 * null, empty or any other name falls back to DAILY_READS.
	 */
	@SectionType
	public static int getSectionType(@NonNull TopicSection section) {
		String name = section.getName();
		if (!TextUtils.isEmpty(name)) {
			if (name.startsWith("glossary")) {
				return SECTION_TYPE_SYMPTOMS;
			} else if (name.startsWith("resource")) {
				return SECTION_TYPE_RESOURCES;
			}
		}
		return SECTION_TYPE_DAILY_READS;
	}


	/**
	 * Null and non-ContentEntry entries are never videos; otherwise this depends on the content
	 * type that asPregnancyEntry assigns.
	 */
	public static boolean isVideoEntry(@Nullable PregnancyFeed.Entry entry) {
		if (entry == null) {
			return false;
		}
		return (entry instanceof PregnancyFeed.ContentEntry) &&
				((PregnancyFeed.ContentEntry) entry).getArticleContentType()
						== 131073;
	}

	@NonNull
	public static PopularResources toResources(@NonNull TopicSection section) {
		PopularResources resources = new PopularResources();
		List<ResourceItem> items = resources.getItems();
		resources.setTitle(section.getTitle());
		resources.setDesc(section.getDescription());
		resources.setAnchorLinkText(section.getAnchorLinkText());
		// Items with a null or empty link are skipped; each kept item also gets a tracking title
		// prepared from its title.
		for (SectionItem si : section.getItems()) {
			if (!TextUtils.isEmpty(si.getLink())) {
				items.add(new ResourceItem(si.getTitle(), si.getLink(),
							TrackingManager2Helper.prepareTrackingTitle(si.getTitle())));
			}
		}
		return resources;
	}

	/**
	 * Creates symptoms from {@link TopicSection section}
	 *
	 * @param section To convert
	 * @return Symptoms
	 */
	@NonNull
	public static PregnancyWeekSummary.ListArticle toSymptom(@NonNull TopicSection section) {
		PregnancyWeekSummary.ListArticle symptoms = new PregnancyWeekSummary.ListArticle();
		// The title is stripped of HTML once and used as both the short and the long title, while
		// the description is passed on unchanged.
		final String section_title = HtmlUtils.toPlainText(section.getTitle());
		symptoms.setTitle(section_title);
		symptoms.setLongTitle(section_title);
		symptoms.setDescription(section.getDescription());
		for (SectionItem item : section.getItems()) {
			symptoms.addItem(toListArticleItem(item));
		}
		return symptoms;
	}

	/**
	 * Widget links carry no video, so the content type is fixed at 0 and isVideoEntry is false for
	 * them; the anchor link becomes the entry link.
	 */
	@NonNull
	public static PregnancyFeed.Entry asPregnancyEntry(@NonNull WidgetLinkItem item) {
		return new PregnancyFeed.ContentEntry(SourceType.RECOMMENDED)
				.setArticleContentType(0)
				.setTitle(item.getTitle())
				.setLink(item.getAnchorLink())
				.setCoverImageUrl(item.getImageUrl())
				.setTrackingAllowed(item.isTrackingAllowed());
	}

	/**
	 * Prefers the link; only when the link is null or empty and a video exists is the video id
	 * used, e.g. link '' with video id 'v42' gives 'v42'.
	 */
	@NonNull
	public static String getItemGuid(@NonNull SectionItem item) {
		return TextUtils.isEmpty(item.getLink()) && item.getVideo() != null
				? item.getVideo().getId() : item.getLink();
	}

	/**
	 * A null tag list allows tracking; otherwise tracking is off when any tag equals the
	 * do-not-track value exactly, case included.
	 */
	public static boolean isTrackingAllowed(@Nullable List<String> tags) {
		return tags == null || !tags.contains(CONTENT_IDENTIFIED_DO_NOT_TRACK);
	}
}
