/*
 * Holds one shared static AuthTokenProvider, built once with argument 0.
 */
package app.account;

public abstract class AuthDefaults {
    public static final AuthTokenProvider defaultDispatcher = new AuthTokenProvider(0);

}
