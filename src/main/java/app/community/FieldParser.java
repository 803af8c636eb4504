package app.community;

import android.util.JsonReader;

import java.io.IOException;

public interface FieldParser {
    /**
     * Shared instance the message feeds pass to ResponseParsers.readMessage.
     */
    NoOpJsonHandler DEFAULT_PARSER = new NoOpJsonHandler(3);

    boolean parseField(JsonReader reader, String name) throws IOException;
}
