package com.zennezo.utils.personalization;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Article text is rewritten for the baby's gender and name: gender words swap keeping their case
 * and punctuation, the words that stand for the baby take its name (possessive kept), and "a baby"
 * stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyTextPersonalizationUtilsTest {

    @Test
    public void personalizesGenderWordsAndTheBabysName() {
        assertEquals("She said her daughter (she) is HER.",
                BabyTextPersonalizationUtils.personalizeTextGender("He said his son (he) is HIS.", "f").toString());
        assertEquals("He smiles at himself.",
                BabyTextPersonalizationUtils.personalizeTextGender("She smiles at herself.", "m").toString());
        assertEquals("He smiles.", BabyTextPersonalizationUtils.personalizeTextGender("He smiles.", "unknown").toString());

        assertEquals("Ava's eyes open as Ava grows into a baby",
                BabyTextPersonalizationUtils.personalizeTextNameGender(
                        "Your baby's eyes open as the baby grows into a baby", "Ava", "f", null).toString());
    }
}
