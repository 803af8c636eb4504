/*
 * Declares an abstract subtype of DTBAdResponse that adds no members.
 */
package app.ads;

import com.amazon.device.ads.DTBAdResponse;

public abstract class AdResponse extends DTBAdResponse {}
