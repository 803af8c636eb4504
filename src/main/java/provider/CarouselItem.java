package provider;

/**
 * One item of a content carousel as the feed's carousel rows report it to their screen
 * (FeedActionListener.handleCarouselClick/onCarouselSelect2): its id, the plain link and the deep
 * link that a selection opens.
 */
public class CarouselItem {

    public String id;

    public String url;

    public String deepLink;
}
