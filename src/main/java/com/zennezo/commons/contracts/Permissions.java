package com.zennezo.commons.contracts;

/**
 * Holds the custom permission name for account authentication.
 */
public final class Permissions {
    // Custom permission to access account authentication methods
    public static final String AUTHENTICATE_ACCOUNTS = "com.zennezo.AUTHENTICATE_ACCOUNTS";
}
