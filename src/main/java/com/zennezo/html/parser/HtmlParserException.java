/*
 * Checked SAX exception, so it fits SAX handler signatures; the two-argument form keeps the
 * underlying exception.
 */
package com.zennezo.html.parser;

import org.xml.sax.SAXException;

/*
 * Represents problems occurred while parsing.
 */
public class HtmlParserException extends SAXException {

    public HtmlParserException() {
        super();
    }

    public HtmlParserException(String message, Exception e) {
        super(message, e);
    }
}
