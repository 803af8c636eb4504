/*
 * Writes a NativeProduct holding one community review to a Parcel, rewinds it and rebuilds a copy
 * through CREATOR. The copy holds its own reviews array, so it passes only if equals and hashCode
 * compare the reviews by content.
 */
package com.zennezo.content;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A product of a roundup, as the list compares it with its copy from a saved screen. */
@RunWith(RobolectricTestRunner.class)
public class NativeProductTest {

    @Test
    public void aProductEqualsItsParcelledCopy() {
        NativeProduct product = new NativeProduct();
        product.setReviews(new ProductCommunityReview[]{
                new ProductCommunityReview().setText("Soft").setTitle("Loved it").setLink("https://example.com/r").setAuthorName("Ann")});
        Parcel parcel = Parcel.obtain();
        product.writeToParcel(parcel, 0);
        // Without rewinding to 0, reading would start after the written data.
        parcel.setDataPosition(0);
        NativeProduct copy = NativeProduct.CREATOR.createFromParcel(parcel);
        assertEquals(product, copy);
        assertEquals(product.hashCode(), copy.hashCode());
    }
}
