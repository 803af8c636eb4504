/*
 * Reads one joined row of weekly size data, a comparison item and, optionally, its sponsor, and
 * returns them together in an f_2. The week and the four size texts fill a Section, the ct_
 * columns fill an Item, and the cts_ columns fill a Tag. Whether sponsor columns are read is fixed
 * per helper by the constructor, and fromCursor checks the same flag, so a helper built without
 * sponsors never touches those columns. ALL_COLUMNS is the projection that matches a helper with
 * sponsors.
 */
package com.zennezo.utils.restorerecords;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Internal.Network.f_2;

import models.Item;
import models.Section;
import models.Tag;

import cursors.CursorMapper;

public class BabySizeCursorHelper implements CursorMapper<f_2> {

    /**
     * The 24 columns every cursor must hold, whether or not sponsors are read.
     */
    public static final String[] COLUMNS = {
            "week",
            "weight_imperial",
            "weight_metric",
            "length_imperial",
            "length_metric",
            "ct_type",
            "ct_name",
            "ct_prefix",
            "ct_reg_prefix",
            "ct_object",
            "ct_icon_url",
            "ct_order",
            "ct_sponsored",
            "ct_weight_imperial",
            "ct_weight_metric",
            "ct_length_imperial",
            "ct_length_metric",
            "ct_enabled",
            "ct_sunset_date",
            "ct_informational",
            "ct_description",
            "ct_icon_alt_text",
            "ct_icon_credit_text",
            "ct_icon_credit_url",
    };

    /**
     * COLUMNS followed by the four sponsor columns, 28 names in all; cts_type, which the sponsor
     * helper requires, is not among them.
     */
    public static final String[] ALL_COLUMNS;

    static {
        String[] sponsorColumns = {"cts_name", "cts_attr_text", "cts_logo_url", "cts_enabled"};
        ALL_COLUMNS = new String[COLUMNS.length + sponsorColumns.length];
        // Copies COLUMNS to positions 0 to 23, then the sponsor columns to 24 to 27.
        System.arraycopy(COLUMNS,
                0,
                ALL_COLUMNS,
                0,
                COLUMNS.length);
        System.arraycopy(sponsorColumns,
                0,
                ALL_COLUMNS,
                COLUMNS.length,
                sponsorColumns.length
        );
    }

    /**
     * Reads sponsors, so the cursor must also hold the four cts_ columns.
     */
    public BabySizeCursorHelper(@NonNull Cursor cursor) {
        this(cursor,
                true); // include info about sponsors
    }

    public BabySizeCursorHelper(@NonNull Cursor cursor,
            boolean withSponsors) {
        this.weekColumn = cursor.getColumnIndexOrThrow("week");
        this.weightImperialColumn = cursor.getColumnIndexOrThrow("weight_imperial");
        this.weightMetricColumn = cursor.getColumnIndexOrThrow("weight_metric");
        this.lengthImperialColumn = cursor.getColumnIndexOrThrow("length_imperial");
        this.lengthMetricColumn = cursor.getColumnIndexOrThrow("length_metric");
        this.ctTypeColumn = cursor.getColumnIndexOrThrow("ct_type");
        this.ctNameColumn = cursor.getColumnIndexOrThrow("ct_name");
        this.ctPrefixColumn = cursor.getColumnIndexOrThrow("ct_prefix");
        this.ctRegPrefixColumn = cursor.getColumnIndexOrThrow("ct_reg_prefix");
        this.ctObjectColumn = cursor.getColumnIndexOrThrow("ct_object");
        this.ctIconUrlColumn = cursor.getColumnIndexOrThrow("ct_icon_url");
        this.ctOrderColumn = cursor.getColumnIndexOrThrow("ct_order");
        this.ctSponsoredColumn = cursor.getColumnIndexOrThrow("ct_sponsored");
        this.ctWeightImperialColumn = cursor.getColumnIndexOrThrow("ct_weight_imperial");
        this.ctWeightMetricColumn = cursor.getColumnIndexOrThrow("ct_weight_metric");
        this.ctLengthImperialColumn = cursor.getColumnIndexOrThrow("ct_length_imperial");
        this.ctLengthMetricColumn = cursor.getColumnIndexOrThrow("ct_length_metric");
        this.ctEnabledColumn = cursor.getColumnIndexOrThrow("ct_enabled");
        this.ctSunsetDateColumn = cursor.getColumnIndexOrThrow("ct_sunset_date");
        this.ctInformationalColumn = cursor.getColumnIndexOrThrow("ct_informational");
        this.ctDescriptionColumn = cursor.getColumnIndexOrThrow("ct_description");
        this.ctIconAltTextColumn = cursor.getColumnIndexOrThrow("ct_icon_alt_text");
        this.ctIconCreditTextColumn = cursor.getColumnIndexOrThrow("ct_icon_credit_text");
        this.ctIconCreditUrlColumn = cursor.getColumnIndexOrThrow("ct_icon_credit_url");
        this.withSponsors = withSponsors;
        // Without sponsors the indexes are -1; fromCursor never passes them to the cursor because
        // it checks withSponsors first.
        if (withSponsors) {
            this.sponsorNameColumn = cursor.getColumnIndexOrThrow("cts_name");
            this.sponsorAttrTextColumn = cursor.getColumnIndexOrThrow("cts_attr_text");
            this.sponsorLogoUrlColumn = cursor.getColumnIndexOrThrow("cts_logo_url");
            this.sponsorEnabledColumn = cursor.getColumnIndexOrThrow("cts_enabled");
        } else {
            this.sponsorEnabledColumn = -1;
            this.sponsorLogoUrlColumn = -1;
            this.sponsorAttrTextColumn = -1;
            this.sponsorNameColumn = -1;
        }
    }

    public final int weekColumn;
    public final int weightImperialColumn;
    public final int weightMetricColumn;
    public final int lengthImperialColumn;
    public final int lengthMetricColumn;

    public final boolean withSponsors;
    public final int sponsorNameColumn;
    public final int sponsorAttrTextColumn;
    public final int sponsorLogoUrlColumn;
    public final int sponsorEnabledColumn;

    public final int ctTypeColumn;
    public final int ctNameColumn;
    public final int ctPrefixColumn;
    public final int ctRegPrefixColumn;
    public final int ctObjectColumn;
    public final int ctIconUrlColumn;
    public final int ctOrderColumn;
    public final int ctSponsoredColumn;
    public final int ctWeightImperialColumn;
    public final int ctWeightMetricColumn;
    public final int ctLengthImperialColumn;
    public final int ctLengthMetricColumn;
    public final int ctEnabledColumn;
    public final int ctSunsetDateColumn;
    public final int ctInformationalColumn;
    public final int ctDescriptionColumn;
    public final int ctIconAltTextColumn;
    public final int ctIconCreditTextColumn;
    public final int ctIconCreditUrlColumn;

    @Override
    public final f_2 fromCursor(@NonNull Cursor cursor) {
        Tag sponsor;
        String string;
        Section section;
        section = new Section();
        // The week is read with no null check, unlike the size texts after it, which stay null
        // when absent.
        section.type = cursor.getInt(this.weekColumn);
        // string later holds the sponsor logo URL and stays null when sponsors are off or the logo
        // is absent.
        string = null;
        section.name = cursor.isNull(this.weightImperialColumn) ? null : cursor.getString(this.weightImperialColumn);
        section.label = cursor.isNull(this.weightMetricColumn) ? null : cursor.getString(this.weightMetricColumn);
        section.code = cursor.isNull(this.lengthImperialColumn) ? null : cursor.getString(this.lengthImperialColumn);
        section.description = cursor.isNull(this.lengthMetricColumn) ? null : cursor.getString(this.lengthMetricColumn);
        // Flags: 1 = sponsored, 2 = informational
        int sponsored = (cursor.isNull(this.ctSponsoredColumn) ? 0 : cursor.getInt(this.ctSponsoredColumn)) > 0 ? 1 : 0;
        // A null counts as 0 in both columns; for example ct_sponsored 5 and ct_informational 1
        // give 1 | 2 = 3, and both null give 0.
        int flags = (cursor.isNull(this.ctInformationalColumn) ? 0 : cursor.getInt(this.ctInformationalColumn)) > 0
                ? sponsored | 2
                : sponsored;
        Item subitem = new Item();
        // The item type is read without a null check and decides below whether the item joins the
        // section and whether a sponsor is kept.
        subitem.id = cursor.getString(this.ctTypeColumn);
        subitem.title = cursor.isNull(this.ctNameColumn) ? null : cursor.getString(this.ctNameColumn);
        subitem.category = cursor.isNull(this.ctPrefixColumn) ? null : cursor.getString(this.ctPrefixColumn);
        subitem.slug = cursor.isNull(this.ctRegPrefixColumn) ? null : cursor.getString(this.ctRegPrefixColumn);
        subitem.color = cursor.isNull(this.ctObjectColumn) ? null : cursor.getString(this.ctObjectColumn);
        subitem.size = cursor.isNull(this.ctIconUrlColumn) ? null : cursor.getString(this.ctIconUrlColumn);
        // A missing order gives rank 0.
        subitem.rank = cursor.isNull(this.ctOrderColumn) ? 0 : cursor.getInt(this.ctOrderColumn);
        subitem.flags = flags;
        subitem.price = cursor.isNull(this.ctWeightImperialColumn) ? null : cursor.getString(this.ctWeightImperialColumn);
        subitem.currency = cursor.isNull(this.ctWeightMetricColumn) ? null : cursor.getString(this.ctWeightMetricColumn);
        subitem.sku = cursor.isNull(this.ctLengthImperialColumn) ? null : cursor.getString(this.ctLengthImperialColumn);
        subitem.summary = cursor.isNull(this.ctLengthMetricColumn) ? null : cursor.getString(this.ctLengthMetricColumn);
        // A missing enabled value counts as enabled, as for the sponsor below.
        subitem.enabled = (cursor.isNull(this.ctEnabledColumn) ? 1 : cursor.getInt(this.ctEnabledColumn)) > 0;
        // A missing sunset date gives Long.MIN_VALUE.
        subitem.timestamp = cursor.isNull(this.ctSunsetDateColumn) ? Long.MIN_VALUE : cursor.getLong(this.ctSunsetDateColumn);
        subitem.url = cursor.isNull(this.ctDescriptionColumn) ? null : cursor.getString(this.ctDescriptionColumn);
        subitem.imageUrl = cursor.isNull(this.ctIconAltTextColumn) ? null : cursor.getString(this.ctIconAltTextColumn);
        subitem.iconUrl = cursor.isNull(this.ctIconCreditTextColumn) ? null : cursor.getString(this.ctIconCreditTextColumn);
        subitem.code = cursor.isNull(this.ctIconCreditUrlColumn) ? null : cursor.getString(this.ctIconCreditUrlColumn);
        // An item with an empty or null type is left out of section.items but is still passed to
        // the f_2 below.
        if (!TextUtils.isEmpty(subitem.id)) {
            section.items.add(subitem);
        }
        if (withSponsors) {
            sponsor = new Tag();
            // The sponsor's label is the item type, which ties the Tag to its item.
            sponsor.label = subitem.id;
            sponsor.value = cursor.isNull(this.sponsorNameColumn) ? null : cursor.getString(this.sponsorNameColumn);
            sponsor.hint = cursor.isNull(this.sponsorAttrTextColumn) ? null : cursor.getString(this.sponsorAttrTextColumn);
            if (!cursor.isNull(this.sponsorLogoUrlColumn)) {
                string = cursor.getString(this.sponsorLogoUrlColumn);
            }
            sponsor.icon = string;
            sponsor.enabled = (cursor.isNull(this.sponsorEnabledColumn) ? 1 : cursor.getInt(this.sponsorEnabledColumn)) > 0;
            // A sponsor with no item type or no name is dropped, so the f_2 gets null just as when
            // sponsors are off.
            if (TextUtils.isEmpty(sponsor.label) || TextUtils.isEmpty(sponsor.value)) {
                sponsor = null;
            }
        } else {
            sponsor = null;
        }

        // The same subitem goes in both inside the section, when it was kept, and on its own.
        return new f_2(
                25,
                section,
                subitem,
                sponsor,
                false);
    }
}
