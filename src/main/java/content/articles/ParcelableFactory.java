/*
 * Rebuilds parcelled models for a numeric type fixed at construction, so that one class serves as
 * the creator for several types. createFromParcel switches on type and either builds the object
 * here from reads in a set order or hands the parcel to the model's own Parcel constructor.
 * newArray switches on the same numbers to make arrays. Any other number throws
 * BadParcelableException from either method.
 */
package content.articles;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ArticleSummaryHolder;
import app.feed.model.Author;
import app.feed.model.FeedPage;
import app.feed.model.Message2;
import app.feed.model.PageWithPayload;
import app.feed.model.Topic2;
import app.feed.model.TopicMap;
import app.json.JsonConverter;
import app.stats.VideoFormat;
import com.zennezo.utils.ParcelWebUriUtils;
import models.Item;
import models.Section;
import models.SectionSet;

/**
 * One {@link Parcelable.Creator} for several model classes: the type given to the constructor
 * says which class it reads, in the order that the class's writeToParcel writes.
 */
@SuppressWarnings("rawtypes")
public final class ParcelableFactory implements Parcelable.Creator {

    /**
     * Chosen once per instance, so each model type needs its own factory.
     */
    public final int type;

    public ParcelableFactory(int type) {
        this.type = type;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        try {
            switch (type) {
                case 9: {
                    SectionSet set = new SectionSet();
                    // Head, body and footer are each read through ParcelWebUriUtils with Section's
                    // class loader, in that order.
                    set.head = ParcelWebUriUtils.readNullableParcelable(source, Section.class.getClassLoader(), Section.class);
                    set.body = ParcelWebUriUtils.readNullableParcelable(source, Section.class.getClassLoader(), Section.class);
                    set.footer = ParcelWebUriUtils.readNullableParcelable(source, Section.class.getClassLoader(), Section.class);
                    return set;
                }
                case 10: {
                    // Reads fourteen strings, then an int, a boolean, a long and an int. A new
                    // field must be read here at the same position where it is written.
                    Item item = new Item(0);
                    item.id = source.readString();
                    item.title = source.readString();
                    item.category = source.readString();
                    item.slug = source.readString();
                    item.color = source.readString();
                    item.size = source.readString();
                    item.price = source.readString();
                    item.currency = source.readString();
                    item.sku = source.readString();
                    item.summary = source.readString();
                    item.url = source.readString();
                    item.imageUrl = source.readString();
                    item.iconUrl = source.readString();
                    item.code = source.readString();
                    item.flags = source.readInt();
                    item.enabled = source.readBoolean();
                    item.timestamp = source.readLong();
                    item.rank = source.readInt();
                    return item;
                }
                case 11: {
                    Author author = new Author(0);
                    author.role = source.readString();
                    author.name = source.readString();
                    author.avatarUrl = source.readString();
                    author.rank = source.readInt();
                    return author;
                }
                case 12:
                    return new PageWithPayload(source);
                case 13:
                    return new FeedPage(source);
                case 14:
                    return new Message2(source);
                case 16: {
                    TopicMap map = new TopicMap();
                    // The map is stored as a count followed by key and value pairs. A count of 0
                    // leaves the map empty; a count of 2 reads key, value, key, value.
                    int size = source.readInt();
                    for (int i = 0; i < size; i++) {
                        String key = source.readString();
                        map.entries.put(key, ParcelWebUriUtils.readNullableParcelable(
                                source, TopicMap.class.getClassLoader(), Parcelable.class));
                    }
                    return map;
                }
                case 17:
                    return new Topic2(source);
                case 18:
                    // This type is carried as one JSON string and turned back into an object by
                    // JsonConverter.formatFromJson.
                    return JsonConverter.formatFromJson(source.readString());
                case 19:
                    return new ArticleSummaryHolder(source);
                default:
                    throw new BadParcelableException("Unknown type " + type);
            }
        } catch (ClassNotFoundException e) {
            throw new BadParcelableException(e);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Each case returns an array with size slots of one model class, for the same type numbers
        // that createFromParcel accepts.
        switch (type) {
            case 9:
                return new SectionSet[size];
            case 10:
                return new Item[size];
            case 11:
                return new Author[size];
            case 12:
                return new PageWithPayload[size];
            case 13:
                return new FeedPage[size];
            case 14:
                return new Message2[size];
            case 16:
                return new TopicMap[size];
            case 17:
                return new Topic2[size];
            case 18:
                return new VideoFormat[size];
            case 19:
                return new ArticleSummaryHolder[size];
            default:
                throw new BadParcelableException("Unknown type " + type);
        }
    }
}
