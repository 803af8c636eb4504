/*
 * Adapts SAX callbacks from a property-list document into calls on a PlistSink. Text between tags
 * collects in textBuffer, which both startElement and endElement clear, so each closing key,
 * string, integer or boolean element sees only its own text. A key element sets currentKey, and
 * later values are reported under it; other elements are not passed on as values.
 */
package com.zennezo.content.commands;

import java.util.ArrayDeque;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public final class PlistHandler extends DefaultHandler implements ContentHandler {
    public final StringBuilder textBuffer = new StringBuilder();

    /**
     * Each array start pushes the current key and its end pops it back. After
     * <key>items</key><array><string>a</string></array>, a is reported under items, and currentKey
     * is items again even if nested dicts set other keys. The stack is seeded with the initial
     * key.
     */
    public final ArrayDeque <String> keyStack = new ArrayDeque<>(5);
    public String currentKey = "";
    public final PlistSink listener;

    public PlistHandler(PlistSink listener) {
        keyStack.push(currentKey);
        this.listener = listener;
    }

    @Override
    public final void characters(char[] chars, int start, int length) {
        textBuffer.append(chars, start, length);
    }

    @Override
    public final void endElement(String uri, String name, String qName) {
        String top = keyStack.peekFirst();
        if (name.equalsIgnoreCase("dict")) {
            listener.endDict();
        }
        else if (name.equals("key")) {
            currentKey = textBuffer.toString();
        }
        else if (name.equals("string") || name.equals("integer") || name.equals("boolean")) {
            listener.putValue(currentKey, textBuffer.toString());
        }
        else if (name.equals("array")) {
            currentKey = keyStack.pop();
        }
        textBuffer.setLength(0);
    }

    @Override
    public final void startElement(String uri, String name, String qName, Attributes atts) {
        textBuffer.setLength(0);
        String top = keyStack.peekFirst();
        if (name.equals("dict")) {
            listener.startDict();
        } else if (name.equals("array")) {
            keyStack.push(currentKey);
        }
    }
}
