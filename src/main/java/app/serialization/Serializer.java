/*
 * Converts objects to and from an Encoder and a Decoder, and exposes the TypeDescriptor it
 * handles.
 */
package app.serialization;

import app.metadata.TypeDescriptor;

import app.encoding.Decoder;
import app.encoding.Encoder;

public interface Serializer
{

    public abstract TypeDescriptor getDescriptor();

    public abstract Object deserialize(Decoder decoder);

    public abstract void serialize(Encoder encoder, Object obj);
}
