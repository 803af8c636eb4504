package articles;

/**
 * A promo row of a feed (FeedActionListener.trackPromo): the url the tapped promo opens.
 */
public class Promo {

    public String url;
}
