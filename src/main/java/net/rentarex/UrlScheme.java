/*
 * The URL schemes available here: plain HTTP and HTTPS.
 */
package net.rentarex;

public enum UrlScheme {
    HTTP,
    HTTPS
}
