package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parsing XML file
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractXMLParserCommand extends ServiceCommand {

    public static final String CLASS_NAME2 = AbstractXMLParserCommand.class.getName();

    /**
     * Parses the content from a {@link #getInputStream(Context)}
     * and returns the result from {@link BasicHandler}
     */
    @NonNull
    @Override
    public Bundle run() {
        // The result bundle is returned even when parsing fails. In that case it stays empty,
        // because only the handler fills it.
        Bundle result = new Bundle();
        Context context = getContext();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        InputStream inputStream = null;
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            BasicHandler handler = getHandler(context);
            // The handler must be attached before parse() starts, or the SAX events produced by
            // the parse never reach it.
            xmlReader.setContentHandler(handler);
            inputStream = getInputStream(context);
            InputSource source = new InputSource(inputStream);
            xmlReader.parse(source);
            // This runs only after parse() returns without an exception, so a partly parsed
            // document never puts anything into the result.
            handler.returnResult(context, result);
        } catch (ParserConfigurationException | SAXException | IOException e1) {
            logException("Unable to parse", e1);
        } finally {
            // The stream is closed on every path. It is still null here if an exception occurred
            // before getInputStream was reached.
            IOUtils.closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * @param context the service's context
     * @return an input stream with an XML
     */
    public abstract InputStream getInputStream(@NonNull Context context) throws IOException;

    /**
     * @param context the service's context
     * @return content handler
     */
    public abstract BasicHandler getHandler(@NonNull Context context);

    /**
     * Basic content handler with additional methods to store results.
     */
    public interface BasicHandler extends ContentHandler {

        /**
         * Put the result into {@code out}
         * @param context the service's context
         * @param out the result bundle
         */
        void returnResult(@NonNull Context context, @NonNull Bundle out);
    }
}
