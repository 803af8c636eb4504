/*
 * Creates parcelled commands from one shared creator class. The number passed at construction
 * selects which concrete command createFromParcel builds and which array type newArray returns. A
 * command's CREATOR passes its number here, as AllListsCommand does with 0 and ContributorCommand
 * with 1, and both switches must map each number to the same class.
 */
package app.community;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implemented as a raw Creator so that a single class can be assigned to the typed CREATOR fields
 * of many unrelated commands.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Fixed per instance; renumbering a case makes every CREATOR that still passes the old number
     * build the wrong class.
     */
    public final int type;

    public ParcelCreator(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Most cases hand the parcel to the class's Parcel constructor, which then reads its own
        // fields in its own order.
        switch (this.type) {
            case 0:
                return new AllListsCommand(source);
            case 1:
                return new ContributorCommand(source);
            case 2:
                return new NativeArticleLoader(source);
            case 3:
                return new BabyScreenCommand(source);
            case 4:
                return new ChildProfileLinkCommand(source);
            case 5:
                // This command is rebuilt from a single string rather than through a Parcel
                // constructor, so what it writes must begin with that string.
                return new AutocompleteRequest(source.readString());
            case 6:
                return new CommunityDeeplinkRequest(source);
            case 7:
                return new GroupDiscussionsCommand(source);
            case 8:
                return new CategoriesCommand(source);
            case 9:
                return new GroupListFeed(source);
            case 10:
                return new JoinedGroupsFeed(source);
            case 11:
                return new TopicMessagesFeed(source);
            case 12:
                return new MessageTreeFeed(source);
            case 13:
                return new RepliesFeed(source);
            case 14:
                return new NewsletterListRequest(source);
            case 15:
                return new RelatedArticlesRequest(source);
            case 16:
                return new TopicFeedRequest(source);
            case 17:
                return new SuperPostsCommand(source);
            case 18:
                return new SurveyCommand2(source);
            case 19:
                return new TopicMessagesCommand(source);
            case 20:
                return new BookmarkedTopicsCommand(source);
            case 21:
                return new GroupTopicsCommand(source);
            case 22:
                return new UserPostsCommand(source);
            case 23:
                return new VideoDeeplinkCommand(source);
            case 24:
                return new TwinFeedCommand(source);
            case 25:
                // Nothing is read from the parcel for this type; the instance is built empty.
                return new AvatarsCommand();
            case 26:
                return new GlobalWidgetsRequest(source);
            case 27:
                return new GroupDetailRequest(source);
            case 28:
                return new IgnoredUsersRequest(source);
            // Any number outside 0 to 28, negative ones included, falls through to
            // WeeklyContentRequest rather than failing.
            default:
                return new WeeklyContentRequest(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Mirrors createFromParcel case by case. A new type needs a case in both switches, or its
        // arrays come out as WeeklyContentRequest arrays.
        switch (this.type) {
            case 0:
                return new AllListsCommand[size];
            case 1:
                return new ContributorCommand[size];
            case 2:
                return new NativeArticleLoader[size];
            case 3:
                return new BabyScreenCommand[size];
            case 4:
                return new ChildProfileLinkCommand[size];
            case 5:
                return new AutocompleteRequest[size];
            case 6:
                return new CommunityDeeplinkRequest[size];
            case 7:
                return new GroupDiscussionsCommand[size];
            case 8:
                return new CategoriesCommand[size];
            case 9:
                return new GroupListFeed[size];
            case 10:
                return new JoinedGroupsFeed[size];
            case 11:
                return new TopicMessagesFeed[size];
            case 12:
                return new MessageTreeFeed[size];
            case 13:
                return new RepliesFeed[size];
            case 14:
                return new NewsletterListRequest[size];
            case 15:
                return new RelatedArticlesRequest[size];
            case 16:
                return new TopicFeedRequest[size];
            case 17:
                return new SuperPostsCommand[size];
            case 18:
                return new SurveyCommand2[size];
            case 19:
                return new TopicMessagesCommand[size];
            case 20:
                return new BookmarkedTopicsCommand[size];
            case 21:
                return new GroupTopicsCommand[size];
            case 22:
                return new UserPostsCommand[size];
            case 23:
                return new VideoDeeplinkCommand[size];
            case 24:
                return new TwinFeedCommand[size];
            case 25:
                return new AvatarsCommand[size];
            case 26:
                return new GlobalWidgetsRequest[size];
            case 27:
                return new GroupDetailRequest[size];
            case 28:
                return new IgnoredUsersRequest[size];
            default:
                return new WeeklyContentRequest[size];
        }
    }
}
