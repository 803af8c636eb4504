/*
 * Serves as the parcel creator for a second set of model types, chosen by a number fixed at
 * construction. createFromParcel either reads the fields itself in a set order or passes the
 * parcel to the model's Parcel constructor. newArray returns an array of a model class for the
 * same numbers. Any number outside those cases throws BadParcelableException from either method.
 */
package content.articles;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.ArticleSummaryStub;
import app.feed.model.Attachment;
import app.feed.model.Discussion;
import app.feed.model.Group2;
import app.feed.model.Report;
import app.feed.model.ResultSet;
import app.feed.model.TopicTag;
import models.Catalog;
import models.Section;
import models.Tag;

/**
 * One {@link Parcelable.Creator} for several more model classes: the type given to the
 * constructor says which class it reads, in the order that the class's writeToParcel writes.
 */
@SuppressWarnings("rawtypes")
public final class ParcelableFactory2 implements Parcelable.Creator {

    /**
     * Set once per instance, so each model type needs its own factory.
     */
    public final int type;

    public ParcelableFactory2(int type) {
        this.type = type;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (type) {
            case 9:
                return new Section(source);
            case 10:
                return new Catalog(source);
            case 11: {
                // Reads four strings and then a boolean, which must stay in the order in which a
                // Tag is written.
                Tag tag = new Tag(0);
                tag.label = source.readString();
                tag.value = source.readString();
                tag.hint = source.readString();
                tag.icon = source.readString();
                tag.enabled = source.readBoolean();
                return tag;
            }
            case 12: {
                // All five fields are strings, so a change of order here would not fail; it would
                // move values between fields.
                Attachment attachment = new Attachment();
                attachment.name = source.readString();
                attachment.url = source.readString();
                attachment.mimeType = source.readString();
                attachment.thumbnailUrl = source.readString();
                attachment.caption = source.readString();
                return attachment;
            }
            case 13:
                return new Discussion(source);
            case 14:
                return new Group2(source);
            case 15:
                return new Report(source);
            case 16:
                return new ResultSet(source);
            case 17:
                return new TopicTag(source);
            case 19:
                return new ArticleSummaryStub(source);
            default:
                throw new BadParcelableException("Unknown type " + type);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Accepts 9 to 17 and 19, like createFromParcel; 18, for example, throws.
        switch (type) {
            case 9:
                return new Section[size];
            case 10:
                return new Catalog[size];
            case 11:
                return new Tag[size];
            case 12:
                return new Attachment[size];
            case 13:
                return new Discussion[size];
            case 14:
                return new Group2[size];
            case 15:
                return new Report[size];
            case 16:
                return new ResultSet[size];
            case 17:
                return new TopicTag[size];
            case 19:
                return new ArticleSummaryStub[size];
            default:
                throw new BadParcelableException("Unknown type " + type);
        }
    }
}
