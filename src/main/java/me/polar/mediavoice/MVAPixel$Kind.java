/*
 * Pixel event kinds; MVAPixel maps each one to a one-letter t code.
 */
package me.polar.mediavoice;

enum MVAPixel$Kind
{
    IMPRESSION,
    CLICK,
    PAGE_VIEW,
    PING;
}
