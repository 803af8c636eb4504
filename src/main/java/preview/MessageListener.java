package preview;

/**
 * Is told the URL found in a message being written (the link extractor's result).
 */
public interface MessageListener {
    void onMessage(String url);
}
