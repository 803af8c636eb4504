/*
 * Holds one global flag, enabled, which stays false until assigned.
 */
package app.ads;

public abstract class AdFlags {

    public static boolean enabled;
}
