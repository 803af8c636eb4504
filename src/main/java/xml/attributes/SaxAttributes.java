/*
 * Holds SAX attributes in one flat string array with five slots per attribute, so attribute i
 * starts at slot i*5. The index getters check the index against length and return null outside
 * that range. The name lookups scan the records in order and return the first match, or -1 or null
 * if none matches. removeAttribute keeps the records packed by shifting the later ones down.
 */
package xml.attributes;

import org.xml.sax.Attributes;

/**
 * Attributes stored flat, five strings per attribute: URI, local name, qualified name, type and value.
 */
public final class SaxAttributes implements Attributes {

    /**
     * The number of attributes in use. data may be longer, and slots from length*5 onward are
     * never read.
     */
    public int length;
    public String[] data;

    public SaxAttributes() {
        length = 0;
        data = null;
    }

    public void removeAttribute(int index) {
        // An out-of-range index throws here, whereas the getters return null for one.
        if (index < 0 || index >= length) {
            throw new ArrayIndexOutOfBoundsException("Attempt to modify attribute at illegal index: " + index);
        }
        // Delete the attribute from the list
        if (index < length - 1) {
            // Example: with length 3, removing index 0 copies slots 5 to 14 into slots 0 to 9.
            System.arraycopy(data, ((index + 1) * 5),
                    data, (index * 5), ((length - index - 1) * 5));
        }
        // The last record, now a duplicate, is cleared. In the example, slots 10 to 14 become null
        // and length drops to 2.
        index = (length - 1) * 5;
        data[index++] = null;
        data[index++] = null;
        data[index++] = null;
        data[index++] = null;
        data[index] = null;

        length--;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public String getURI(int index) {
        if (index >= 0 && index < length) {
            // Within a record, slot 0 is the URI, 1 the local name, 2 the qualified name, 3 the
            // type and 4 the value.
            return data[index * 5];
        }
        return null;
    }

    @Override
    public String getLocalName(int index) {
        if (index >= 0 && index < length) {
            return data[index * 5 + 1];
        }
        return null;
    }

    @Override
    public String getQName(int index) {
        if (index >= 0 && index < length) {
            return data[index * 5 + 2];
        }
        return null;
    }

    @Override
    public String getType(int index) {
        if (index >= 0 && index < length) {
            return data[index * 5 + 3];
        }
        return null;
    }

    @Override
    public String getValue(int index) {
        if (index >= 0 && index < length) {
            return data[index * 5 + 4];
        }
        return null;
    }

    @Override
    public int getIndex(String uri, String localName) {
        // The loop steps through record starts by 5, so a match at i=10 is attribute 2.
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            // This calls equals on the stored strings, so the URI and local name of every record
            // scanned must be non-null.
            if (data[i].equals(uri) && data[i + 1].equals(localName)) {
                return i / 5;
            }
        }
        return -1;
    }

    @Override
    public int getIndex(String qName) {
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            if (data[i + 2].equals(qName)) {
                return i / 5;
            }
        }
        return -1;
    }

    @Override
    public String getType(String uri, String localName) {
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            if (data[i].equals(uri) && data[i + 1].equals(localName)) {
                return data[i + 3];
            }
        }
        return null;
    }

    @Override
    public String getType(String qName) {
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            if (data[i + 2].equals(qName)) {
                return data[i + 3];
            }
        }
        return null;
    }

    @Override
    public String getValue(String uri, String localName) {
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            if (data[i].equals(uri) && data[i + 1].equals(localName)) {
                return data[i + 4];
            }
        }
        return null;
    }

    @Override
    public String getValue(String qName) {
        int max = length * 5;
        for (int i = 0; i < max; i += 5) {
            if (data[i + 2].equals(qName)) {
                return data[i + 4];
            }

        }
        return null;
    }

    /**
     * Leaves length 0 and data null, the same state as the no-argument constructor.
     */
    public SaxAttributes(int unused) {
    }
}
