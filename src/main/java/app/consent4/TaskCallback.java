package app.consent4;

public interface TaskCallback
{

    /**
     * Receives the consent form's controller together with the config it is about to bind.
     */
    public abstract void onTaskResult(ConsentViewController controller, ConsentConfig config);
}
