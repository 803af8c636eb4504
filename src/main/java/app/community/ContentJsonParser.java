/*
 * Streams a content page JSON response into app model objects with android.util.JsonReader,
 * pulling one token at a time instead of building a tree. readPage is the main entry point: it
 * walks the top-level object and fills a ProfileDraft, handing the playlist, widget,
 * ContentIdentifiers and list-section parts to readPlaylist, readWidgets, readValues and
 * ResponseParsers. The other read methods fill ArticleSection, ArticleCategory and ArticleLink
 * targets for other callers. The read methods expect the reader to sit just before the value they
 * consume, and they skip every key they do not recognise so the stream stays in step. Most nested
 * records that lack their required fields are dropped rather than stored half-filled, and the
 * static rule sets, handlers and comparator are built once when the class loads.
 */
package app.community;

import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import app.consent.util.Logger2;
import app.delegate2.Delegate;
import app.delegate2.ViewCallbacks;
import app.sync2.ParcelableConfig;
import app.sync2.ParcelableStrings;
import app.sync2.ProviderUtils;
import app.ads2.AdSection;
import app.ads2.ContentEntry;
import app.ads2.PageState;
import app.ads2.SkinToneImage;
import app.ads2.WeekItem;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import content.articles.ArticleCategory;
import content.articles.ArticleCard;
import content.articles.ArticleGroup;
import content.articles.ArticleImage;
import content.articles.ArticleLink;
import content.articles.ArticleMeta;
import content.articles.ArticleSection;
import content.articles.ArticleSponsor;
import content.articles.ArticleWidgetGroup;
import app.rules.RuleEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import static app.sync2.ProviderUtils.readBoolean;
import static app.sync2.ProviderUtils.readInt;
import static app.sync2.ProviderUtils.readString;

/**
 * Holds only static members and is declared abstract, so it is not instantiated; callers use the
 * parsing methods and the shared constants directly.
 */
public abstract class ContentJsonParser {
    /**
     * Shared handler constructed with argument 2. Like the other constants below, it is created
     * once when the class loads and the same instance is reused wherever it is referenced.
     */
    public static final NoOpJsonHandler NO_WIDGET_FACTORY = new NoOpJsonHandler(2);

    /**
     * Rule collection filled by the first static block below with nine RuleEntry objects, added in
     * the order listed there.
     */
    public static final FragmentCallbacks BABY_WIDGET_FACTORIES;

    /**
     * Filled by the second static block below with three RuleEntry objects.
     */
    public static final FragmentCallbacks EXTRA_WIDGET_FACTORIES;

    /**
     * The NoOpJsonHandler variant constructed with argument 1, kept as a second shared constant
     * beside NO_WIDGET_FACTORY.
     */
    public static final NoOpJsonHandler SPONSORED_WIDGET_FACTORY = new NoOpJsonHandler(1);

    /**
     * Comparator that readPage uses to order each product's media images before copying them into
     * the product's items array.
     */
    public static final OrderComparator EMPTY_FACTORY = new OrderComparator();

    static {
        // Both collections are final, so each is assigned exactly once in these blocks. Java runs
        // static initializers in textual order, so the constants initialised on the earlier lines
        // already exist when these blocks run.
        BABY_WIDGET_FACTORIES = new FragmentCallbacks(12);
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(5));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(7));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(8));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(4));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(12));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(13));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(15));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(10));
        BABY_WIDGET_FACTORIES.addRule(new RuleEntry(9));
    }

    static {
        // Same pattern as the block above, with this collection's own three entries.
        EXTRA_WIDGET_FACTORIES = new FragmentCallbacks(12);
        EXTRA_WIDGET_FACTORIES.addRule(new RuleEntry(6));
        EXTRA_WIDGET_FACTORIES.addRule(new RuleEntry(14));
        EXTRA_WIDGET_FACTORIES.addRule(new RuleEntry(11));
    }

    /**
     * Appends one ArticleCategory, read by ResponseParsers.readAuthor, to the target list. A JSON
     * null is consumed and nothing is added. A null result from readAuthor is also dropped, so
     * this method never adds a null element to the list.
     */
    public static void readItemInto(JsonReader reader, LinkedList<ArticleCategory> target) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            // skipValue consumes the null token itself, which keeps the reader in step with the
            // enclosing object or array; the target is left untouched.
            reader.skipValue();
            return;
        }
        ArticleCategory name = ResponseParsers.readAuthor(reader);
        if (name != null) {
            target.add(name);
        }
    }

    /**
     * Reads an object and copies only its "Name" string into target.title, skipping every other
     * key. A JSON null leaves the target untouched, and a repeated "Name" key overwrites the
     * earlier value.
     */
    public static void readName(JsonReader reader, ArticleSection target) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Name": {
                    target.title = readString(reader, null);
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
    }

    /**
     * Reads an array of objects, each expected to carry a "Value" string, and appends every
     * non-empty value to target.items in document order. The list is never cleared here, so
     * repeated calls accumulate and duplicate values are added again. readPage uses this for an
     * article's ContentIdentifiers, whose values later feed the card's tags and enabled flag.
     */
    public static void readValues(JsonReader reader, ArticleSection target) throws IOException {
        JsonToken token;
        token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            // Each array element must be an object. Keys other than "Value" are skipped, and
            // several "Value" keys in one object each add their own entry.
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Value": {
                        String value = readString(reader, null);
                        if (!TextUtils.isEmpty(value)) {
                            target.items.add(value);
                        }
                        break;
                    }
                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Fills a ProfileDraft from the page object one top-level key at a time, in whatever order the
     * keys arrive. Module and product keys append to the draft's existing lists. PageState is
     * created lazily the first time BodyArticles, WeekNavigation, a non-empty RecommendedProducts
     * URL or Lists needs it, so all of them write into one shared instance whatever their order.
     * Unknown top-level keys are skipped with skipValue.
     */
    public static void readPage(JsonReader reader, ProfileDraft target) throws IOException {
        JsonToken token;
        token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "PromoTitle": {
                    // The page-level PromoTitle becomes the draft's pageTitle; a repeated key
                    // overwrites the earlier value.
                    target.pageTitle = readString(reader, null);
                    break;
                }
                // Both module keys share one parser and append to the same target.addresses list,
                // so modules from either key appear in document order and neither key clears the
                // other's groups.
                case "Modules":
                case "ManualModules": {
                    // A null module list is consumed without changes; otherwise every element is
                    // parsed as one module object.
                    token = reader.peek();
                    if (token == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        // Each module object produces at most one ArticleGroup. Its cards are
                        // collected in journal first, and the group is built only after the object
                        // closes, because the module's own fields may arrive before or after its
                        // Articles array.
                        LinkedList<ArticleGroup> groups = target.addresses;
                        reader.beginArray();
                        while (reader.hasNext()) {
                            LinkedList<ArticleCard> journal = new LinkedList<>();
                            reader.beginObject();
                            // Module fields are held in locals until the object ends; a key
                            // repeated within one module keeps its last value.
                            String title = null;
                            String subtitle = null;
                            String description = null;
                            String subscription = null;
                            String shared = null;
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    case "Title": {
                                        title = readString(reader, null);
                                        break;
                                    }
                                    case "Overview": {
                                        subtitle = readString(reader, null);
                                        break;
                                    }
                                    case "AnchorLinkURL": {
                                        description = readString(reader, null);
                                        break;
                                    }
                                    case "AnchorTitle": {
                                        subscription = readString(reader, null);
                                        break;
                                    }
                                    case "LocationName": {
                                        shared = readString(reader, null);
                                        break;
                                    }
                                    case "Articles": {
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            // Per-article state. The three priority counters start
                                            // at Integer.MIN_VALUE, so the first non-empty
                                            // candidate for each slot is always accepted. After
                                            // that, a candidate replaces the stored value only if
                                            // it ranks strictly higher, which makes the outcome
                                            // independent of the order in which the keys arrive.
                                            ArticleCard card = null;
                                            int priorityPromoTitle = Integer.MIN_VALUE;
                                            int priorityPromoDeck = Integer.MIN_VALUE;
                                            int priorityImageUrl = Integer.MIN_VALUE;
                                            String bundle = null;
                                            boolean featured = false;
                                            String text = null;
                                            String articleUrl = null;
                                            String imageUrl = null;
                                            // A fresh ArticleSection for each article collects the
                                            // ContentIdentifiers values through readValues. It is
                                            // used only to derive the card's tags and enabled
                                            // flag.
                                            ArticleSection section = new ArticleSection();
                                            ArticleSponsor sponsor = null;
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                switch (reader.nextName()) {
                                                    case "ArticleURL": {
                                                        articleUrl = readString(reader, null);
                                                        break;
                                                    }
                                                    // Title ranking: Headline has rank 0,
                                                    // OverridePromoTitle rank 1 and PromoTitle rank 2,
                                                    // and the highest non-empty one wins. If PromoTitle
                                                    // "A" arrives first, the counter becomes 2 and a
                                                    // later Headline "B" is ignored because 2 is not
                                                    // below 0. If Headline "B" comes first, it is stored
                                                    // and then replaced by "A". Within one rank the
                                                    // first non-empty value is kept, because the test is
                                                    // strictly-below.
                                                    case "Headline": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoTitle < 0 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoTitle = 0;
                                                            bundle = value;
                                                        }
                                                        break;
                                                    }
                                                    // Deck ranking works the same way: PromoDeck is rank
                                                    // 0, LongPromoDeck rank 1 and OverridePromoDeck rank
                                                    // 2. With PromoDeck and LongPromoDeck both present,
                                                    // text ends up as the LongPromoDeck value whichever
                                                    // comes first.
                                                    case "LongPromoDeck": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoDeck < 1 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoDeck = 1;
                                                            text = value;
                                                        }
                                                        break;
                                                    }
                                                    case "PromoDeck": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoDeck < 0 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoDeck = 0;
                                                            text = value;
                                                        }
                                                        break;
                                                    }
                                                    case "OverridePromoDeck": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoDeck < 2 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoDeck = 2;
                                                            text = value;
                                                        }
                                                        break;
                                                    }
                                                    case "PromoTitle": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoTitle < 2 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoTitle = 2;
                                                            bundle = value;
                                                        }
                                                        break;
                                                    }
                                                    case "OverridePromoTitle": {
                                                        String value = readString(reader, null);
                                                        if (priorityPromoTitle < 1 && !TextUtils.isEmpty(value)) {
                                                            priorityPromoTitle = 1;
                                                            bundle = value;
                                                        }
                                                        break;
                                                    }
                                                    // Image ranking has two levels, ImageURL at 0 and
                                                    // OverrideImageURL at 1. A non-empty override
                                                    // therefore ends up in imageUrl whether it arrives
                                                    // before or after the plain URL.
                                                    case "ImageURL": {
                                                        String value = readString(reader, null);
                                                        if (priorityImageUrl < 0 && !TextUtils.isEmpty(value)) {
                                                            priorityImageUrl = 0;
                                                            imageUrl = value;
                                                        }
                                                        break;
                                                    }
                                                    case "OverrideImageURL": {
                                                        String value = readString(reader, null);
                                                        if (priorityImageUrl < 1 && !TextUtils.isEmpty(value)) {
                                                            priorityImageUrl = 1;
                                                            imageUrl = value;
                                                        }
                                                        break;
                                                    }
                                                    case "HasVideo": {
                                                        featured = readBoolean(reader, featured);
                                                        break;
                                                    }
                                                    // Resetting sponsor at the start of each Widgets
                                                    // array means only the last Widgets key in an
                                                    // article can supply the sponsor. Within one array,
                                                    // widgets are parsed until one named "Sponsored" is
                                                    // found. After that, sponsor stays non-null and
                                                    // every further Widget value is skipped whole.
                                                    case "Widgets": {
                                                        reader.beginArray();
                                                        sponsor = null;
                                                        while (reader.hasNext()) {
                                                            reader.beginObject();
                                                            while (reader.hasNext()) {
                                                                switch (reader.nextName()) {
                                                                    case "Widget": {
                                                                        if (sponsor == null) {
                                                                            sponsor = new ArticleSponsor();
                                                                            // mark starts as the text "null" rather than a null
                                                                            // reference, so the equals check after the object
                                                                            // needs no null guard. A widget without a Name
                                                                            // therefore counts as not sponsored.
                                                                            String mark = "null";
                                                                            // Parse the sponsor
                                                                            reader.beginObject();
                                                                            while (reader.hasNext()) {
                                                                                switch (reader.nextName()) {
                                                                                    case "Name": {
                                                                                        mark = reader.nextString();
                                                                                        break;
                                                                                    }
                                                                                    // Attributes is a list of Name/Value pairs read with
                                                                                    // nextString. Only pairs with both parts present are
                                                                                    // applied, and the three recognised names fill
                                                                                    // sponsorName, sponsorUrl and sponsorLogoUrl. Other
                                                                                    // names are ignored, and a repeated name overwrites
                                                                                    // the earlier value.
                                                                                    case "Attributes": {
                                                                                        reader.beginArray();
                                                                                        while (reader.hasNext()) {
                                                                                            reader.beginObject();
                                                                                            String label = null;
                                                                                            String logo = null;
                                                                                            while (reader.hasNext()) {
                                                                                                switch (reader.nextName()) {
                                                                                                    case "Name": {
                                                                                                        label = reader.nextString();
                                                                                                        break;
                                                                                                    }
                                                                                                    case "Value": {
                                                                                                        logo = reader.nextString();
                                                                                                        break;
                                                                                                    }
                                                                                                    default: {
                                                                                                        reader.skipValue();
                                                                                                        break;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            if (label != null && logo != null) {
                                                                                                switch (label) {
                                                                                                    case "SponsorName":
                                                                                                        sponsor.sponsorName = logo;
                                                                                                        break;
                                                                                                    case "SponsorURL":
                                                                                                        sponsor.sponsorUrl = logo;
                                                                                                        break;
                                                                                                    case "SponsorLogoURL":
                                                                                                        sponsor.sponsorLogoUrl = logo;
                                                                                                        break;
                                                                                                }
                                                                                            }
                                                                                            reader.endObject();
                                                                                        }
                                                                                        reader.endArray();
                                                                                        break;
                                                                                    }
                                                                                    default: {
                                                                                        // Not interested, skip it
                                                                                        reader.skipValue();
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            reader.endObject();
                                                                            // Attributes were written into the sponsor object
                                                                            // before its Name was checked, so a widget that
                                                                            // turns out not to be sponsored is discarded here.
                                                                            // Setting sponsor back to null also lets the next
                                                                            // Widget in the array be parsed.
                                                                            if (!mark.equals("Sponsored")) {
                                                                                sponsor = null;
                                                                            }
                                                                        } else {
                                                                            // A sponsor was already found in this array, so
                                                                            // later widgets are consumed without being read.
                                                                            reader.skipValue();
                                                                        }
                                                                        break;
                                                                    }
                                                                    default: {
                                                                        reader.skipValue();
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            reader.endObject();
                                                        }
                                                        reader.endArray();
                                                        break;
                                                    }
                                                    case "ContentIdentifiers": {
                                                        readValues(reader, section);
                                                        break;
                                                    }
                                                    default: {
                                                        // Not interested, skip it
                                                        reader.skipValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            // An article becomes a card only with a non-empty
                                            // title from the ranking above and a non-empty
                                            // ArticleURL. Anything else is dropped without notice,
                                            // so a module can end up with no cards at all.
                                            reader.endObject();
                                            // Check whether our data's actually valid
                                            if (!TextUtils.isEmpty(bundle) && !TextUtils.isEmpty(articleUrl)) {
                                                ArrayList<String> tags = section.items;
                                                // The enabled flag is computed once, by
                                                // CommonUtils.isTrackingAllowed from the collected
                                                // ContentIdentifiers values, and stored on both the
                                                // section and the card.
                                                boolean enabled = CommonUtils.isTrackingAllowed(tags);
                                                section.enabled = enabled;
                                                card = new ArticleCard();
                                                card.title = bundle;
                                                card.description = text;
                                                // Both stored URLs pass through ParcelWebUriUtils
                                                // converters first; the raw JSON strings are not
                                                // kept on the card.
                                                card.url = ParcelWebUriUtils.toAgoraImageUrl(imageUrl);
                                                card.imageUrl = ParcelWebUriUtils.toZenneZoUrl(articleUrl);
                                                if (tags != null) {
                                                    // The card's existing tags list is cleared and
                                                    // refilled rather than replaced, so it ends up
                                                    // holding exactly this article's ContentIdentifiers
                                                    // values, in document order.
                                                    ArrayList<String> items = card.tags;
                                                    items.clear();
                                                    items.addAll(tags);
                                                }
                                                // sponsor is null unless a widget named "Sponsored"
                                                // was found in the article's last Widgets array.
                                                card.image = sponsor;
                                                card.featured = featured;
                                                card.enabled = enabled;
                                            }
                                            if (card != null) {
                                                journal.add(card);
                                            }
                                        }
                                        reader.endArray();
                                        break;
                                    }
                                    default: {
                                        reader.skipValue();
                                        break;
                                    }
                                }
                            }
                            reader.endObject();
                            // Check for data
                            ArticleGroup group;
                            // A module with no valid cards yields no group, so empty modules never
                            // reach target.addresses.
                            if (journal.isEmpty()) {
                                group = null;
                            } else {
                                group = new ArticleGroup();
                                group.title = title;
                                group.subtitle = subtitle;
                                group.items = journal.toArray(new ArticleCard[journal.size()]);
                                // The group's url takes AnchorTitle when that is non-empty and
                                // otherwise the module Title; description receives AnchorLinkURL
                                // and imageUrl receives LocationName. Overwriting title happens
                                // after group.title was assigned, so group.title still holds the
                                // Title value.
                                if (!TextUtils.isEmpty(subscription)) {
                                    title = subscription;
                                }
                                group.url = title;
                                group.description = description;
                                group.imageUrl = shared;
                            }
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                        reader.endArray();
                    }
                    break;
                }
                // BodyArticles is an object of named parts. A JSON null is skipped without
                // creating PageState, while any object creates it, even if none of its keys is
                // recognised.
                case "BodyArticles": {
                    if (reader.peek() != JsonToken.NULL) {
                        PageState state;
                        state = target.profile;
                        if (state == null) {
                            state = target.profile = new PageState();
                        }
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            switch (key) {
                                // YourBaby and YourBody share one parser. After the object closes,
                                // the key decides whether the AdSection becomes state.leadItem or
                                // state.trailItem, and a repeated key replaces the earlier
                                // section.
                                case "YourBaby":
                                case "YourBody": {
                                    AdSection section = new AdSection();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "Headline": {
                                                section.title = readString(reader, null);
                                                break;
                                            }
                                            case "Body": {
                                                section.body = readString(reader, null);
                                                break;
                                            }
                                            case "Deck": {
                                                section.subtitle = readString(reader, null);
                                                break;
                                            }
                                            // A media object becomes an image only when its Type
                                            // is exactly "Image" and its Url is non-empty.
                                            // MediaTagName maps "Primary" to 0, "Secondary" to 1
                                            // and any other or empty value to 2. When the tag is
                                            // absent, position keeps its starting value 0, so such
                                            // an image is treated as primary.
                                            case "Medias": {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    reader.skipValue();
                                                } else {
                                                    reader.beginArray();
                                                    ArrayList<SkinToneImage> baked = new ArrayList<>();
                                                    while (reader.hasNext()) {
                                                        reader.beginObject();
                                                        String title = null;
                                                        String type = null;
                                                        String altText = null;
                                                        String urlExp = null;
                                                        String mediaUID = null;
                                                        int position = 0;
                                                        while (reader.hasNext()) {
                                                            switch (reader.nextName()) {
                                                                case "Url": {
                                                                    urlExp = readString(reader, null);
                                                                    break;
                                                                }
                                                                case "MediaUID": {
                                                                    mediaUID = readString(reader, null);
                                                                    break;
                                                                }
                                                                case "Credit": {
                                                                    title = readString(reader, null);
                                                                    break;
                                                                }
                                                                case "AltText": {
                                                                    altText = readString(reader, null);
                                                                    break;
                                                                }
                                                                case "Type": {
                                                                    type = readString(reader, type);
                                                                    break;
                                                                }
                                                                case "MediaTagName": {
                                                                    String string = readString(reader, null);
                                                                    if (TextUtils.isEmpty(string)) {
                                                                        position = 2;
                                                                    } else {
                                                                        switch (string) {
                                                                            case "Primary": {
                                                                                position = 0;
                                                                                break;
                                                                            }
                                                                            case "Secondary": {
                                                                                position = 1;
                                                                                break;
                                                                            }
                                                                            default: {
                                                                                position = 2;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    break;
                                                                }
                                                                default: {
                                                                    reader.skipValue();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        reader.endObject();
                                                        ArticleImage image;
                                                        if (TextUtils.isEmpty(urlExp) || !TextUtils.equals(type, "Image")) {
                                                            image = null;
                                                        } else {
                                                            image = new ArticleImage();
                                                            image.url = ParcelWebUriUtils.toAgoraImageUrl(urlExp);
                                                            image.mediaUid = mediaUID;
                                                            image.position = position;
                                                            image.credit = title;
                                                            image.altText = altText;
                                                        }
                                                        // Position 0 sets section.imageUrl and position 1
                                                        // sets section.secondaryImage, and for each the last
                                                        // matching image wins. Position 2 images become
                                                        // SkinToneImage entries paired with their alt text,
                                                        // and those without alt text are dropped. For
                                                        // example, an image tagged Primary followed by an
                                                        // untagged one leaves imageUrl from the second,
                                                        // since both are 0.
                                                        if (image != null) {
                                                            int part = image.position;
                                                            if (part == 0) {
                                                                section.imageUrl = image.url;
                                                            } else if (part == 1) {
                                                                section.secondaryImage = image.url;
                                                            } else {
                                                                // title is reused here to hold the alt text; the
                                                                // Credit value it held before has already been
                                                                // copied to image.credit.
                                                                title = image.altText;
                                                                if (!TextUtils.isEmpty(title)) {
                                                                    baked.add(new SkinToneImage(title, image.url));
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The list is assigned even when empty, replacing
                                                    // any earlier list; a null Medias value leaves
                                                    // skinToneImages as it was.
                                                    section.skinToneImages = baked;
                                                    reader.endArray();
                                                }
                                                break;
                                            }
                                            default: {
                                                reader.skipValue();
                                                break;
                                            }
                                        }
                                    }
                                    reader.endObject();
                                    if (key.equals("YourBaby")) {
                                        state.leadItem = section;
                                    } else {
                                        state.trailItem = section;
                                    }
                                    break;
                                }
                                // BabyDots builds week items in a temporary list. Each item needs
                                // a non-empty Blurb, Headline and PNGImageUrl, and its image URL
                                // goes through the image converter before it is stored.
                                case "BabyDots": {
                                    LinkedList<WeekItem> baked = new LinkedList<>();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        String blurb = null;
                                        String headline = null;
                                        String pngImageUrl = null;
                                        while (reader.hasNext()) {
                                            switch (reader.nextName()) {
                                                case "Blurb": {
                                                    blurb = readString(reader, null);
                                                    break;
                                                }
                                                case "Headline": {
                                                    headline = readString(reader, null);
                                                    break;
                                                }
                                                case "PNGImageUrl": {
                                                    pngImageUrl = readString(reader, null);
                                                    break;
                                                }
                                                default: {
                                                    reader.skipValue();
                                                    break;
                                                }
                                            }
                                        }
                                        WeekItem item;
                                        reader.endObject();
                                        if (TextUtils.isEmpty(blurb) || TextUtils.isEmpty(headline) || TextUtils.isEmpty(pngImageUrl)) {
                                            item = null;
                                        } else {
                                            item = new WeekItem();
                                            item.description = blurb;
                                            item.title = headline;
                                            item.imageUrl = ParcelWebUriUtils.toAgoraImageUrl(pngImageUrl);
                                        }
                                        if (item != null) {
                                            baked.add(item);
                                        }
                                    }
                                    reader.endArray();
                                    // The shared entries list is cleared and refilled, so a second
                                    // BabyDots key replaces the first key's items instead of
                                    // adding to them.
                                    ArrayList<WeekItem> items = state.entries;
                                    items.clear();
                                    items.addAll(baked);
                                    break;
                                }
                                default: {
                                    reader.skipValue();
                                    break;
                                }
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                    break;
                }
                // Each Products element becomes a ParcelableConfig appended to target.events. A
                // product starts enabled with empty media and review arrays, gathers images and
                // reviews in local lists, and is kept only if it ends up with a non-empty url
                // (from the ProductInfo Name) and a non-empty imageUrl.
                case "Products": {
                    LinkedList<ParcelableConfig> products = target.events;
                    token = reader.peek();
                    if (token == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            Uri registryUri = AmazonLinks.BABY_REGISTRY_URI;
                            ParcelableConfig product = new ParcelableConfig();
                            product.enabled = true;
                            // The empty arrays make items and attachments non-null from the start.
                            // A product that passes the final check has them replaced by the
                            // collected lists.
                            if (product.items == null) {
                                product.items = new ArticleImage[0];
                            }
                            if (product.attachments == null) {
                                product.attachments = new ParcelableStrings[0];
                            }
                            LinkedList<ArticleImage> images = new LinkedList<>();
                            LinkedList<ParcelableStrings> panes = new LinkedList<>();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    // Product media follows the same rule as the body media: an
                                    // entry is kept only when the "Type" value is exactly "Image"
                                    // and Url is non-empty. Here the Type value is held in the
                                    // local named credit and the Credit value in the local named
                                    // type. That is why the check tests credit and why
                                    // image.credit is assigned from type. SortOrder becomes the
                                    // image position and defaults to 0.
                                    case "Media": {
                                        token = reader.peek();
                                        if (token == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                reader.beginObject();
                                                int sortOrder = 0;
                                                String urlExp = null;
                                                String credit = null;
                                                String type = null;
                                                String mediaUID = null;
                                                while (reader.hasNext()) {
                                                    switch (reader.nextName()) {
                                                        case "Url": {
                                                            urlExp = readString(reader, null);
                                                            break;
                                                        }
                                                        case "Credit": {
                                                            type = readString(reader, null);
                                                            break;
                                                        }
                                                        case "MediaUID": {
                                                            mediaUID = readString(reader, null);
                                                            break;
                                                        }
                                                        case "Type": {
                                                            credit = readString(reader, null);
                                                            break;
                                                        }
                                                        case "SortOrder": {
                                                            sortOrder = reader.nextInt();
                                                            break;
                                                        }
                                                        default: {
                                                            reader.skipValue();
                                                            break;
                                                        }
                                                    }
                                                }
                                                reader.endObject();
                                                ArticleImage image;
                                                if (TextUtils.isEmpty(urlExp) || !TextUtils.equals(credit, "Image")) {
                                                    image = null;
                                                } else {
                                                    image = new ArticleImage();
                                                    image.url = ParcelWebUriUtils.toAgoraImageUrl(urlExp);
                                                    image.mediaUid = mediaUID;
                                                    image.position = sortOrder;
                                                    image.credit = type;
                                                }
                                                if (image != null) {
                                                    images.add(image);
                                                }
                                            }
                                            reader.endArray();
                                        }
                                        break;
                                    }
                                    // ProductInfo holds the product's own fields plus an optional
                                    // Retailers list. Title and Description write to the product
                                    // directly, so whichever of the top-level or retailer versions
                                    // comes later in the stream wins. The top-level ProductId,
                                    // Price, URL and RetailerName are held in locals and applied
                                    // only when no retailer was read.
                                    case "ProductInfo": {
                                        token = reader.peek();
                                        if (token == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else {
                                            String productId = null;
                                            String category = null;
                                            String vendor = null;
                                            String cover = null;
                                            boolean duplicates = false;
                                            boolean registry = false;
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                switch (reader.nextName()) {
                                                    case "URL": {
                                                        cover = readString(reader, null);
                                                        break;
                                                    }
                                                    case "Title": {
                                                        product.subtitle = readString(reader, null);
                                                        break;
                                                    }
                                                    case "Price": {
                                                        category = readString(reader, null);
                                                        break;
                                                    }
                                                    case "RetailerName": {
                                                        vendor = readString(reader, null);
                                                        break;
                                                    }
                                                    case "ProductId": {
                                                        productId = readString(reader, null);
                                                        break;
                                                    }
                                                    case "AmazonRegistryEnabled": {
                                                        registry = readBoolean(reader, false);
                                                        break;
                                                    }
                                                    case "Description": {
                                                        product.description = readString(reader, null);
                                                        break;
                                                    }
                                                    case "Name": {
                                                        product.url = readString(reader, null);
                                                        break;
                                                    }
                                                    // duplicates ends up true exactly when at least one
                                                    // retailer object was read. A null or empty
                                                    // Retailers array leaves it false, and the top-level
                                                    // fields then apply.
                                                    case "Retailers": {
                                                        token = reader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            reader.skipValue();
                                                            duplicates = false;
                                                        } else {
                                                            // Only the first retailer is read
                                                            boolean flag = true;
                                                            reader.beginArray();
                                                            while (reader.hasNext()) {
                                                                if (flag) {
                                                                    String thumb = null;
                                                                    String sample = null;
                                                                    String retailer = null;
                                                                    String override = null;
                                                                    boolean preview = false;
                                                                    // Fields of the first retailer: ProductId becomes
                                                                    // product.title, Price becomes product.category,
                                                                    // RegistryUrl becomes product.identifier, and Title
                                                                    // and Description overwrite the product's existing
                                                                    // values.
                                                                    reader.beginObject();
                                                                    while (reader.hasNext()) {
                                                                        switch (reader.nextName()) {
                                                                            case "Url": {
                                                                                thumb = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "RegistryEnabled": {
                                                                                preview = readBoolean(reader, false);
                                                                                break;
                                                                            }
                                                                            case "RegistryUrl": {
                                                                                product.identifier = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "Description": {
                                                                                product.description = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "Title": {
                                                                                product.subtitle = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "Price": {
                                                                                product.category = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "RetailerName": {
                                                                                retailer = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "RetailerOverride": {
                                                                                override = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "ProductUrl": {
                                                                                sample = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            case "ProductId": {
                                                                                product.title = readString(reader, null);
                                                                                break;
                                                                            }
                                                                            default: {
                                                                                reader.skipValue();
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    reader.endObject();
                                                                    // The registry URL survives only when this
                                                                    // retailer's RegistryEnabled is true; otherwise it
                                                                    // is cleared, even if the JSON supplied one.
                                                                    if (!preview) {
                                                                        product.identifier = null;
                                                                    }
                                                                    // imageUrl and type are chosen with
                                                                    // ProviderUtils.firstNonEmpty, passing ProductUrl
                                                                    // before Url and RetailerOverride before
                                                                    // RetailerName.
                                                                    product.imageUrl = ProviderUtils.firstNonEmpty(sample, thumb);
                                                                    product.type = ProviderUtils.firstNonEmpty(override, retailer);
                                                                    // Clearing flag makes every later element of the
                                                                    // array be skipped whole, so only the first retailer
                                                                    // counts.
                                                                    flag = false;
                                                                } else {
                                                                    reader.skipValue();
                                                                }
                                                            }
                                                            reader.endArray();
                                                            duplicates = !flag;
                                                        }
                                                        break;
                                                    }
                                                    default: {
                                                        reader.skipValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            reader.endObject();
                                            // Without a retailer, the top-level values fill title,
                                            // category, imageUrl and type, replacing anything
                                            // written earlier. A registry link is built only when
                                            // the registry flag is true, ProductId is non-empty
                                            // and the retailer name matches the fixed name
                                            // ignoring case. appendPath adds the id as one encoded
                                            // path segment under the registry base URI, so an id
                                            // such as "abc 1" becomes the segment "abc%201".
                                            if (!duplicates) {
                                                product.title = productId;
                                                product.category = category;
                                                product.imageUrl = cover;
                                                product.type = vendor;
                                                if (registry && !TextUtils.isEmpty(productId) && "Amazon".equalsIgnoreCase(vendor)) {
                                                    product.identifier = AmazonLinks.BABY_REGISTRY_URI.buildUpon().appendPath(productId).toString();
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // Reviews become ParcelableStrings, one for each review with
                                    // non-empty QuoteText. first holds the quote, second the
                                    // title, third the converted SourceLink and fourth the Source;
                                    // reviews without quote text are dropped.
                                    case "CommunityReviews": {
                                        token = reader.peek();
                                        if (token == JsonToken.NULL) {
                                            reader.skipValue();
                                        } else {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                reader.beginObject();
                                                String body = null;
                                                String org = null;
                                                String reviewTitle = null;
                                                String urlExp = null;
                                                while (reader.hasNext()) {
                                                    switch (reader.nextName()) {
                                                        case "QuoteText": {
                                                            body = readString(reader, null);
                                                            break;
                                                        }
                                                        case "Title": {
                                                            reviewTitle = readString(reader, null);
                                                            break;
                                                        }
                                                        case "Source": {
                                                            org = readString(reader, null);
                                                            break;
                                                        }
                                                        case "SourceLink": {
                                                            urlExp = readString(reader, null);
                                                            break;
                                                        }
                                                        default: {
                                                            reader.skipValue();
                                                            break;
                                                        }
                                                    }
                                                }
                                                ParcelableStrings feedback;
                                                reader.endObject();
                                                if (TextUtils.isEmpty(body)) {
                                                    feedback = null;
                                                } else {
                                                    feedback = new ParcelableStrings();
                                                    feedback.second = reviewTitle;
                                                    feedback.first = body;
                                                    feedback.third = ParcelWebUriUtils.toZenneZoUrl(urlExp);
                                                    feedback.fourth = org;
                                                }
                                                if (feedback != null) {
                                                    panes.add(feedback);
                                                }
                                            }
                                            reader.endArray();
                                        }
                                        break;
                                    }
                                    default: {
                                        reader.skipValue();
                                        break;
                                    }
                                }
                            }
                            reader.endObject();
                            // Final validity check: a product with an empty url or imageUrl is
                            // discarded together with its collected media and reviews.
                            if (TextUtils.isEmpty(product.url) || TextUtils.isEmpty(product.imageUrl)) {
                                product = null;
                            } else {
                                // Collections.sort is stable, so images that compare equal under
                                // the shared comparator keep their document order.
                                Collections.sort(images, EMPTY_FACTORY);
                                product.items = images.toArray(new ArticleImage[images.size()]);
                                product.attachments = panes.toArray(new ParcelableStrings[panes.size()]);
                            }
                            if (product != null) {
                                products.add(product);
                            }
                        }
                        reader.endArray();
                    }
                    break;
                }
                // Hero groups three parts: navigation items go into target.extras, week links into
                // PageState, and a playlist into pageLabel and pageCaption.
                case "Hero": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "HeroNavigation": {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    switch (reader.nextName()) {
                                        case "HeroNavigationItems": {
                                            token = reader.peek();
                                            if (token == JsonToken.NULL) {
                                                reader.skipValue();
                                            } else {
                                                // The extras map is created once and then reused, so
                                                // items from several HeroNavigationItems arrays
                                                // accumulate in one map.
                                                LinkedHashMap<String, String> mapping = target.extras;
                                                if (mapping == null) {
                                                    mapping = target.extras = new LinkedHashMap<>();
                                                }
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    String caption = null;
                                                    String target1 = null;
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        switch (reader.nextName()) {
                                                            case "LongTitle": {
                                                                caption = readString(reader, null);
                                                                break;
                                                            }
                                                            case "DeepLink": {
                                                                target1 = readString(reader, null);
                                                                // skip #
                                                                if (!TextUtils.isEmpty(target1) && target1.startsWith("#")) {
                                                                    target1 = target1.substring(1);
                                                                }
                                                                break;
                                                            }
                                                            default: {
                                                                reader.skipValue();
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // An item needs both a LongTitle and a DeepLink. The
                                                    // map is keyed by the link with one leading "#"
                                                    // removed, so "#week-5" is stored under "week-5". A
                                                    // repeated link replaces the caption but keeps its
                                                    // first insertion position, because the map is a
                                                    // LinkedHashMap.
                                                    if (!TextUtils.isEmpty(caption) && !TextUtils.isEmpty(target1)) {
                                                        mapping.put(target1, caption);
                                                    }
                                                }
                                                reader.endArray();
                                            }
                                            break;
                                        }
                                        default: {
                                            reader.skipValue();
                                            break;
                                        }
                                    }
                                }
                                reader.endObject();
                                break;
                            }
                            case "WeekNavigation": {
                                // WeekNavigation creates PageState if needed and stores the next
                                // and previous link titles in link and tag, and the two image URLs
                                // in note and label.
                                PageState state;
                                state = target.profile;
                                if (state == null) {
                                    state = target.profile = new PageState();
                                }
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    switch (reader.nextName()) {
                                        case "NextLinkTitle": {
                                            state.link = readString(reader, null);
                                            break;
                                        }
                                        case "NextWeekImageUrl": {
                                            // Both week images go through toZenneZoUrl; the
                                            // link titles are stored as read.
                                            state.note = ParcelWebUriUtils.toZenneZoUrl(readString(reader, null));
                                            break;
                                        }
                                        case "PrevLinkTitle": {
                                            state.tag = readString(reader, null);
                                            break;
                                        }
                                        case "PrevWeekImageUrl": {
                                            state.label = ParcelWebUriUtils.toZenneZoUrl(readString(reader, null));
                                            break;
                                        }
                                        default: {
                                            reader.skipValue();
                                            break;
                                        }
                                    }
                                }
                                reader.endObject();
                                break;
                            }
                            case "Playlist": {
                                // readPlaylist returns a provider and id pair or null; on null,
                                // the page label and caption keep their earlier values.
                                String[] video = readPlaylist(reader);
                                if (video != null) {
                                    target.pageLabel = video[0];
                                    target.pageCaption = video[1];
                                }
                                break;
                            }
                            default: {
                                reader.skipValue();
                                break;
                            }
                        }
                    }
                    reader.endObject();
                    break;
                }
                // The Url is converted as it is read, so the emptiness test below applies to the
                // converted value, not the raw JSON string.
                case "RecommendedProducts": {
                    token = reader.peek();
                    String src = null;
                    if (token == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "Url": {
                                    src = ParcelWebUriUtils.toZenneZoUrl(readString(reader, null));
                                    break;
                                }
                                default: {
                                    reader.skipValue();
                                    break;
                                }
                            }
                        }
                        reader.endObject();
                    }
                    // Unlike the other PageState writers, this one creates the state only when a
                    // non-empty URL was found. A null or URL-less value therefore leaves
                    // target.profile untouched.
                    if (!TextUtils.isEmpty(src)) {
                        PageState state;
                        state = target.profile;
                        if (state == null) {
                            state = target.profile = new PageState();
                        }
                        state.url = src;
                    }
                    break;
                }
                case "Widgets": {
                    // Top-level widgets use handler set 1 of readWidgets, in which only an
                    // attribute widget named "Sponsored" gets a dedicated handler.
                    readWidgets(reader, 1, target);
                    break;
                }
                // Lists fills PageState with up to three parts. CommonSymptoms and
                // RecommendedArticles are delegated to ResponseParsers.readSection, the first with
                // a fixed section id and the second with null, and MoreTips is parsed inline.
                case "Lists": {
                    token = reader.peek();
                    if (token == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        PageState state;
                        state = target.profile;
                        if (state == null) {
                            state = target.profile = new PageState();
                        }
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "CommonSymptoms": {
                                    state.primarySection = ResponseParsers.readSection(reader, "section-symptoms");
                                    break;
                                }
                                case "MoreTips": {
                                    // Tips are keyed by their SortOrder in a SparseArray, which
                                    // keeps its keys sorted. A tip needs both a Title and a Value,
                                    // and a missing SortOrder leaves the key at -1.
                                    // SparseArray.append falls back to put when the key is not
                                    // larger than every key already present, so two tips with the
                                    // same SortOrder leave only the later one.
                                    SparseArray<ContentEntry> entries = new SparseArray<>();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "Tips": {
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    String label = null;
                                                    String subtitle = null;
                                                    int priority = -1;
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        switch (reader.nextName()) {
                                                            case "Title": {
                                                                label = readString(reader, label);
                                                                break;
                                                            }
                                                            case "Value": {
                                                                subtitle = readString(reader, subtitle);
                                                                break;
                                                            }
                                                            case "SortOrder": {
                                                                priority = readInt(reader, priority);
                                                                break;
                                                            }
                                                            default: {
                                                                reader.skipValue();
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    ContentEntry entry;
                                                    reader.endObject();
                                                    if (TextUtils.isEmpty(label) || TextUtils.isEmpty(subtitle)) {
                                                        entry = null;
                                                    } else {
                                                        entry = new ContentEntry(1);
                                                        entry.title = label;
                                                        entry.description = subtitle;
                                                        entry.priority = priority;
                                                    }
                                                    if (entry != null) {
                                                        entries.append(priority, entry);
                                                    }
                                                }
                                                reader.endArray();
                                                break;
                                            }
                                            default: {
                                                reader.skipValue();
                                                break;
                                            }
                                        }
                                    }
                                    reader.endObject();
                                    // The new SparseArray replaces state.itemsById even when no
                                    // tip qualified, so the result can be empty.
                                    state.itemsById = entries;
                                    break;
                                }
                                case "RecommendedArticles": {
                                    state.secondarySection = ResponseParsers.readSection(reader, null);
                                    break;
                                }
                                default: {
                                    reader.skipValue();
                                    break;
                                }
                            }
                        }
                        reader.endObject();
                    }
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
    }

    /**
     * Reads a playlist object and returns a two-element array, provider label first and id second,
     * or null. A non-empty PlaylistIdJw wins and is paired with a fixed provider label. Otherwise
     * PlaylistId is used only if Logger2.isSupportedProvider accepts the Provider value. The
     * reader must be positioned at an object.
     */
    public static String[] readPlaylist(JsonReader reader) throws IOException {
        String liveUrl = null;
        String jwid = null;
        String provider = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PlaylistId": {
                    jwid = readString(reader, null);
                    break;
                }
                case "Provider": {
                    provider = readString(reader, null);
                    break;
                }
                case "PlaylistIdJw": {
                    liveUrl = readString(reader, null);
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
        String[] video;
        // For example, PlaylistIdJw "x1" yields the fixed label with "x1" even when PlaylistId and
        // Provider are also present, because that branch is tested first.
        if (!TextUtils.isEmpty(liveUrl)) {
            video = new String[]{"jwplayer", liveUrl};
        } else if (!TextUtils.isEmpty(jwid) && Logger2.isSupportedProvider(provider)) {
            video = new String[]{provider, jwid};
        } else {
            video = null;
        }
        return video;
    }

    /**
     * Same structure as readName, but the "Name" string goes into target.subtitle.
     */
    public static void readDisplayName(JsonReader reader, ArticleSection target) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Name": {
                    target.subtitle = readString(reader, null);
                    break;
                }
                default: {
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
    }

    /**
     * Reads an array of media objects into ArticleLink entries appended to the target list.
     * VideoId and Provider sit inside the nested ExtendedProperties object while UID sits at the
     * top level, so all three are collected before the entry is judged. An entry needs a non-empty
     * VideoId and a provider accepted by Logger2.isSupportedProvider, and UID becomes the link's
     * text, possibly null.
     */
    public static void readVideoIds(JsonReader reader, LinkedList<ArticleLink> target) throws IOException {

        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String provider = null;
            String jwid = null;
            String title = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "UID": {
                        title = readString(reader, null);
                        break;
                    }
                    case "ExtendedProperties": {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "VideoId": {
                                    jwid = readString(reader, null);
                                    break;
                                }
                                case "Provider": {
                                    provider = readString(reader, null);
                                    break;
                                }
                                default: {
                                    reader.skipValue();
                                    break;
                                }
                            }
                        }
                        reader.endObject();
                        break;
                    }
                    default: {
                        reader.skipValue();
                        break;
                    }
                }
            }
            ArticleLink video;
            reader.endObject();
            // Sanity
            if (TextUtils.isEmpty(jwid) || !Logger2.isSupportedProvider(provider)) {
                video = null;
            } else {
                video = new ArticleLink(provider, jwid);
                video.text = title;
            }
            if (video != null) {
                target.add(video);
            }
        }
        reader.endArray();
    }

    /**
     * Parses an array of widget objects. For each one it chooses a RequestDecorator handler from
     * WidgetType, WidgetName and the type argument, feeds the remaining fields to that handler,
     * and then calls apply on the draft. type selects one of three rule sets (0, 1 or 2) with
     * different type-name spellings; any other value falls back to the no-op handler. Widgets
     * whose handler was never chosen contribute nothing.
     */
    public static void readWidgets(JsonReader reader, int type, ProfileDraft draft) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.skipValue();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                String widget = null;
                String name = null;
                RequestDecorator handler = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    // WidgetType and WidgetName are only recorded. Every other key goes to the
                    // handler, which is chosen at the first such key that follows a non-empty
                    // WidgetType. A payload key seen before WidgetType is skipped, and a
                    // WidgetName that arrives after the handler was chosen no longer affects the
                    // choice.
                    String key = reader.nextName();
                    switch (key) {
                        case "WidgetType": {
                            widget = readString(reader, null);
                            break;
                        }
                        case "WidgetName": {
                            name = readString(reader, null);
                            break;
                        }
                        default: {
                            // Get parser on demand
                            if (handler == null) {
                                if (!TextUtils.isEmpty(widget)) {
                                    // Set 0 compares mixed-case type names: "LinkListWidget" gets
                                    // a Delegate, an "AttributeWidget" named "Sponsored" gets
                                    // SponsorWidget(0), and any other widget gets the shared no-op
                                    // handler. Sets 1 and 2 expect the upper-case
                                    // "ATTRIBUTEWIDGET" spelling instead. String.equals is
                                    // case-sensitive, so the spellings are not interchangeable.
                                    switch (type) {
                                        case 0: {
                                            if (widget.equals("LinkListWidget")) {
                                                handler = new Delegate(19, null);
                                            } else if (!widget.equals("AttributeWidget") || TextUtils.isEmpty(name) || !name.equals("Sponsored")) {
                                                handler = NoOpJsonHandler.NO_OP;
                                            } else {
                                                handler = new SponsorWidget(0);
                                            }
                                            break;
                                        }
                                        case 1: {
                                            // In sets 1 and 2, an empty name leaves the handler
                                            // null, so the choice is retried at the next key. If
                                            // WidgetName never arrives, all of the widget's fields
                                            // are skipped.
                                            if (TextUtils.isEmpty(name)) {
                                                handler = null;
                                            } else if (widget.equals("ATTRIBUTEWIDGET")) {
                                                if (name.equals("Sponsored")) {
                                                    handler = new SponsorInfo(0);
                                                } else {
                                                    // Fallback
                                                    handler = NoOpJsonHandler.NO_OP;
                                                }
                                            } else {
                                                // Fallback
                                                handler = NoOpJsonHandler.NO_OP;
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (TextUtils.isEmpty(name)) {
                                                handler = null;
                                            } else if (widget.equals("ATTRIBUTEWIDGET")) {
                                                // Set 2 maps "Featured Content" explicitly to the
                                                // no-op handler and "Sponsored" to SponsorWidget(1).
                                                // The explicit branch has the same effect as the
                                                // fallback below it.
                                                if (name.equals("Featured Content")) {
                                                    handler = NoOpJsonHandler.NO_OP;
                                                } else if (name.equals("Sponsored")) {
                                                    handler = new SponsorWidget(1);
                                                } else {
                                                    // Fallback
                                                    handler = NoOpJsonHandler.NO_OP;
                                                }
                                            } else {
                                                // Fallback
                                                handler = NoOpJsonHandler.NO_OP;
                                            }
                                            break;
                                        }
                                        default: {
                                            // Fallback
                                            handler = NoOpJsonHandler.NO_OP;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (handler != null) {
                                // parseField returns true once it has consumed the value for key;
                                // on false, this loop consumes it instead. A handler must
                                // therefore either read the whole value or none of it, or the
                                // reader falls out of step.
                                if (!handler.parseField(reader, key)) {
                                    // Unknown, misconfigured or something, let's skip it
                                    reader.skipValue();
                                }
                            } else {
                                reader.skipValue();
                            }
                            break;
                        }
                    }
                }
                reader.endObject();
                if (handler != null) {
                    // apply runs once per widget, after its object is fully read, so the handler
                    // has seen every field before it writes to the draft. The shared no-op handler
                    // is applied as well.
                    handler.apply(draft);
                }
            }
            reader.endArray();
        }
    }

    /**
     * Sets enabled to the same value on every ArticleMeta in target.items. A null target is
     * ignored, and an empty group changes nothing.
     */
    public static void setAllFlags(ArticleWidgetGroup target, boolean flag) {
        if (target != null) {
            for (ArticleMeta meta : target.items) {
                meta.enabled = flag;
            }
        }
    }
}
