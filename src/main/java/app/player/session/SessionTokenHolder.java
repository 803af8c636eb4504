/*
 * Holder that keeps, in a final field, the token passed to its constructor.
 */
package app.player.session;

import android.support.v4.media.session.o_2;

public final class SessionTokenHolder {

    public SessionTokenHolder(o_2 token) {
        this.token = token;
    }

    public final o_2 token;
}
