package app.consent3;

/**
 * Told whether the consent SDK is ready, so that its views can be enabled.
 */
public interface EnabledSetter {
    void onChanged(boolean enabled);
}
