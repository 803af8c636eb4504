/*
 * Checks that decode replaces named, decimal and hex references, leaves unknown names, malformed
 * numbers and bare ampersands as they are, and decodes one level only.
 */
package com.qualalia.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HTMLDecoderTest {

    @Test
    public void decodesNamedAndNumericReferencesAndLeavesOthers() {
        assertEquals("<b>Tom & \"Jo\"</b> 'x'", HTMLDecoder.decode("&lt;b&gt;Tom &amp; &quot;Jo&quot;&lt;/b&gt; &#39;x&#x27;"));
        assertEquals("&copy; &#xZZ; a & b &", HTMLDecoder.decode("&copy; &#xZZ; a & b &"));
        assertEquals("&lt;", HTMLDecoder.decode("&amp;lt;"));
    }
}
