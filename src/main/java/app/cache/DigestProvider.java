/*
 * Pairs a MessageDigest with its own StateChecker so that it can be kept in a pool as a PoolItem.
 */
package app.cache;

import pool.PoolItem;
import pool.StateChecker;

import java.security.MessageDigest;

public final class DigestProvider implements PoolItem {

    public final StateChecker stateChecker = new StateChecker();

    public final MessageDigest messageDigest;

    public DigestProvider(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    @Override
    public final StateChecker getStateChecker() {
        return stateChecker;
    }
}
