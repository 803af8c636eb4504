package resolver;

/**
 * Is told the URL resolved from a message being written; null or empty when there is none.
 */
public interface UrlCallback {
    void onUrlResolved(String url);
}
