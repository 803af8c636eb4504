/*
 * Tests the mapping between HashUtils' ad client type numbers and their names. Every type from
 * VAST to DAI must survive toName and then fromName, both in the case toName writes and in lower
 * case, and two page-event labels must map to IMA and DAI. Unknown names, null and type 0 must
 * throw IllegalArgumentException. One test also sends a VAST config through MediaSourceJson and
 * back, checking its OMID settings.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

import app.adconfig.AdConfigBase;
import app.json.MediaSourceJson;

/**
 * The ad client codec behind the parcelled ad configs (MediaSourceJson writes toName in lower case
 * and reads it back with fromName) and the page events' client labels.
 */
public class HashUtilsTest {

    @Test
    public void namesRoundTripInAnyCase() {
        // The loop covers every integer from VAST to DAI inclusive, so each of them must be a
        // known type.
        for (int type = HashUtils.VAST; type <= HashUtils.DAI; type++) {
            String name = HashUtils.toName(type);
            assertEquals(type, HashUtils.fromName(name));
            // Locale.US keeps the lower-casing from depending on the machine's default locale.
            assertEquals(type, HashUtils.fromName(name.toLowerCase(java.util.Locale.US)));
        }
    }

    @Test
    public void pageLabelsNameTheirClients() {
        assertEquals(HashUtils.IMA, HashUtils.fromName("GOOGIMA_SDKS"));
        assertEquals(HashUtils.DAI, HashUtils.fromName("IMA_DAI"));
    }

    @Test
    public void vastConfigKeepsItsOmidSettings() throws Exception {
        MediaSourceJson codec = new MediaSourceJson();
        AdConfigBase config = (AdConfigBase) codec.fromJsonString(
                "{\"client\":\"vast\",\"tag\":\"t\",\"omidSupport\":\"enabled\",\"allowedOmidVendors\":[\"v\"]}");
        AdConfigBase back = (AdConfigBase) codec.fromJson(codec.toJson(config));
        // The "enabled" OMID setting comes back as extras.frozen, and the vendor list comes back
        // as extras.target.
        assertTrue(back.extras.frozen);
        assertEquals(Collections.singletonList("v"), back.extras.target);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownNameThrows() {
        HashUtils.fromName("freewheel");
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullNameThrows() {
        HashUtils.fromName(null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTypeThrows() {
        HashUtils.toName(0);
    }
}
