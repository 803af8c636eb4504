/*
 * Html.TagHandler that ignores every tag it is given and adds nothing to the output.
 */
package com.zennezo.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public final class NoOpTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    }
}
