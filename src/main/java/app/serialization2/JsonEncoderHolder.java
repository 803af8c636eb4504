/*
 * Joins single-value and composite encoding in one type, exposing its Json instance and accepting
 * a config element.
 */
package app.serialization2;

import app.encoding.CompositeEncoder;
import app.encoding.Encoder;

public interface JsonEncoderHolder extends Encoder, CompositeEncoder {
    Json getSerializer();

    void setJsonConfig(kotlinx.serialization.json.b_2 element);
}
