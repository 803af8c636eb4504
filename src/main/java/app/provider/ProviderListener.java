package app.provider;

import app.player4.Player2;

/** Receives the provider that became active. */
public interface ProviderListener {

    /** Deliver the newly-active provider. */
    void onProviderChanged(Player2 provider);

}
