/*
 * Reads a property-list XML file from the app's assets and turns its SAX events into calls on a
 * ValueBinder. AbstractXMLParserCommand receives the stream from getInputStream and the handler
 * from getHandler. PlistHandler forwards dict starts and ends as items, array starts and ends as
 * arrays, and the text of each string, integer or boolean element as a value tagged with the last
 * key seen. Subclasses supply their own binder by overriding getValueBinder; the default one
 * ignores every event.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Command to parse plist.
 */
public class SimplePlistParserCommand extends AbstractXMLParserCommand {

    /**
     * Bottom entry of the key stack, reported as the item key for elements outside any array.
     */
    public static final String KEY_NONE = "";
    public static final Parcelable.Creator<SimplePlistParserCommand> CREATOR
            = new Parcelable.Creator<SimplePlistParserCommand>() {

        @Override
        public SimplePlistParserCommand createFromParcel(Parcel source) {
            return new SimplePlistParserCommand(source);
        }


        @Override
        public SimplePlistParserCommand[] newArray(int size) {
            return new SimplePlistParserCommand[size];
        }
    };


    public final String plistPath;


    public SimplePlistParserCommand(String plistPath) {
        this.plistPath = plistPath;
    }


    public SimplePlistParserCommand(Parcel in) {
        this(in.readString());
    }


    @Override
    public BasicHandler getHandler(Context context) {
        // A new handler is made per call, wired to whatever getValueBinder returns.
        return new PlistHandler(getValueBinder());
    }


    public ValueBinder getValueBinder() {
        return new ValueBinder() {
            @Override
            public void onAddArray(String array, String name) {
                // Stub
            }


            @Override
            public void onArrayComplete(String array) {
                // Stub
            }


            @Override
            public void onNewItem(String key) {
                // Stub
            }


            @Override
            public void onItemComplete(String key) {
                // Stub
            }


            @Override
            public void onValue(String array, String key, String value) {
                // Stub
            }


            @Override
            public void returnResult(Context context, Bundle result) {
                // Stub
            }
        };
    }


    @Override
    public InputStream getInputStream(Context context) throws IOException {
        // The path is resolved against the app's asset folder.
        return context.getAssets().open(plistPath);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is parcelled, matching the Parcel constructor that reads it back.
        dest.writeString(plistPath);
    }


    public static class PlistHandler extends DefaultHandler implements BasicHandler {

        public final ValueBinder valueBinder;
        /**
         * Keys of the enclosing arrays; the top is the item key passed to the binder, and KEY_NONE
         * stays at the bottom.
         */
        public Deque<String> keyStack;
        /**
         * Text of the most recent key element, used to tag the values that follow.
         */
        public String currentKey;
        /**
         * Character data of the current element, cleared at every element start and end so each
         * element sees only its own text.
         */
        public final StringBuilder text;


        public PlistHandler(ValueBinder value) {
            this.valueBinder = value;
            keyStack = createStack();
            currentKey = KEY_NONE;
            text = new StringBuilder();
        }


        public final Deque<String> createStack() {
            Deque<String> stack = new ArrayDeque<>(5);
            stack.push(KEY_NONE);
            return stack;
        }


        @Override
        public void startElement(
                String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            text.setLength(0);
            String itemKey = currentItemKey();
            if (localName.equals("dict")) {
                valueBinder.onNewItem(itemKey);
            } else if (localName.equals("array")) {
                // The key that named this array is saved, so values inside report it as their item
                // key and it can be restored on the closing tag.
                keyStack.push(currentKey);

                valueBinder.onAddArray(itemKey, currentKey);
            }
        }


        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            String itemKey = currentItemKey();
            if (localName.equalsIgnoreCase("dict")) {
                valueBinder.onItemComplete(itemKey);
            } else if (localName.equals("key")) {
                // A key's text becomes the tag for the next value or array.
                currentKey = text.toString();
            } else if (localName.equals("string") ||
                    localName.equals("integer") ||
                    localName.equals("boolean")) {
                // Only these three element types produce values; real, date and data elements are
                // ignored.
                valueBinder.onValue(itemKey, currentKey, text.toString());
            } else if (localName.equals("array")) {
                // Restores the key that named the array, undoing the push from startElement.
                currentKey = keyStack.pop();
                valueBinder.onArrayComplete(itemKey);
            }
            text.setLength(0);
        }


        @Override
        public void characters(char[] ch, final int start, final int length)
                throws SAXException {
            // SAX may split one element's text across several calls, so chunks are appended rather
            // than replaced.
            text.append(ch, start, length);
        }


        @Override
        public void returnResult(Context context, Bundle result) {
            valueBinder.returnResult(context, result);
        }


        public final String currentItemKey() {
            // peekFirst reads the top of the ArrayDeque stack, never null while KEY_NONE stays at
            // the bottom.
            return keyStack.peekFirst();
        }
    }
}
