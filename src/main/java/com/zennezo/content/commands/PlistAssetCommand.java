/*
 * Parses a property-list XML file from the app's assets with SAX and lets a PlistSink turn what it
 * saw into a result Bundle. The PlistHandler wraps the sink from createHandler, which returns a
 * JsonMapper unless a subclass overrides it. During parsing the handler forwards dict boundaries
 * and key/value pairs to the sink. fillBundle runs only after the whole document has parsed; any
 * parser setup, XML or I/O error is logged and leaves the Bundle as it was.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.json.JsonMapper;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PlistAssetCommand extends JobSchedulingCommand {
    public final String assetPath;

    public PlistAssetCommand(String assetPath) {
        this.assetPath = assetPath;
    }

    public PlistAssetCommand(Parcel in) {
        this(in.readString());
    }

    @Override
    public Bundle buildResult() {
        final Bundle result = new Bundle();
        final Context context = this.context;
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        InputStream input = null;
        try {
            final SAXParser saxParser = spf.newSAXParser();
            final XMLReader xr = saxParser.getXMLReader();
            PlistHandler handler = new PlistHandler(createHandler());
            xr.setContentHandler(handler);
            // The asset is opened only after the handler is set up, and the finally block closes
            // it whether or not parsing got far.
            input = context.getAssets().open(assetPath);
            xr.parse(new InputSource(input));
            handler.listener.fillBundle(context, result);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            logFailure("Unable to parse", e);
        } finally {
            CommonUtils.closeQuietly(input);
        }
        return result;
    }

    public PlistSink createHandler() {
        return new JsonMapper();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(assetPath);
    }

    public static final Parcelable.Creator <PlistAssetCommand> CREATOR = new androidx.fragment.app.b_2(27);
}
