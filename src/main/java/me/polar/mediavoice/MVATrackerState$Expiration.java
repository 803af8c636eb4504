/*
 * Enum with one constant for before expiration and one for after.
 */
package me.polar.mediavoice;

enum MVATrackerState$Expiration
{
    EXPIRATION_BEFORE,
    EXPIRATION_AFTER;
}
