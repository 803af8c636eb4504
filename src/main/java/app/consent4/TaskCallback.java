package app.consent4;

public interface TaskCallback
{

    /**
     * Receives a token cache holder together with its payload writer.
     */
    public abstract void onTaskResult(TokenCacheHolder ref, ActivityPayloadWriter activitypayloadwriter);
}
