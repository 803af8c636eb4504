/*
 * Hosts a GenericAuthenticator and hands its binder to any client that binds; onCreate builds the
 * authenticator, so onBind depends on onCreate having run first.
 */
package com.zennezo.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service which provides IBinder for an Authenticator.
 */
public class WTEAuthenticatorService extends Service {

    public GenericAuthenticator authenticator;

    @Override
    public final IBinder onBind(final Intent intent) {
        return this.authenticator.getIBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.authenticator = new GenericAuthenticator(this);
    }

}
