package content.articles;

/**
 * The sponsor of a community page, from its Sponsored widget (SponsorWidget): its name, its link
 * and its logo's address.
 */
public final class SponsorInfo {
    public String name;
    public String url;
    public String logoUrl;
}
