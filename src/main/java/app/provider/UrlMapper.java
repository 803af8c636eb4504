package app.provider;

/**
 * Turns the URLs the player is handed (media, captions, chapters, ad media) into ones it can load:
 * a protocol-relative URL ("//host/path") gets the https scheme, as the player's poster images do;
 * any other URL, null included, is returned as it is.
 */
public final class UrlMapper {
    public String map(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
