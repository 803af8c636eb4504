/*
 * Joins single-value and composite decoding, exposing its Json instance and current config
 * element.
 */
package app.serialization2;

import app.encoding.CompositeDecoder;
import app.encoding.Decoder;

public interface SerializationBridge extends Decoder, CompositeDecoder {
    kotlinx.serialization.json.b_2 getJsonConfig();

    Json getSerializer();
}
