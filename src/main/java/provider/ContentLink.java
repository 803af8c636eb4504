package provider;

/**
 * A link of an article's link list (FeedActionListener.getSubtitleFor): the url it opens.
 */
public class ContentLink {

    public String url;
}
