/*
 * Builds PlaylistItem objects from an RSS-style feed while a SAX parser streams it. startElement
 * opens a new MediaItemBuilder at each item and reads URLs from the attributes of source, content,
 * thumbnail and track elements. characters collects the text of the current element. endElement
 * copies that text into title, description, image or guid; at the closing item it attaches the
 * collected tracks and appends the item. FeedResponseListener reads the result from items after
 * parsing.
 */
package related;

import captions.CaptionTrack;

import app.playlist.MediaItemBuilder;
import app.playlist.PlaylistItem;

import builders.CaptionTrackBuilder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class FeedXmlHandler extends DefaultHandler {
    /**
     * Created on the first start element of any kind, so it stays null only if the parser reports
     * no element at all.
     */
    public ArrayList items = null;
    public ArrayList itemTracks = null;
    public MediaItemBuilder mCurrentItem;
    public boolean inText = false;
    /**
     * Reset at each start tag and appended in characters, because SAX may split one text node
     * across several calls.
     */
    public String text = "";

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inText) {
            text += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // Cleared so that text after a closing tag, such as whitespace before the next tag, is not
        // added.
        inText = false;
        if (mCurrentItem != null) {
            if (localName.equalsIgnoreCase("title")) {
                mCurrentItem.title = text;
            } else if (localName.equalsIgnoreCase("description")) {
                mCurrentItem.description = text;
            } else if (localName.equalsIgnoreCase("image")) {
                mCurrentItem.imageUrl = text;
            } else if (localName.equalsIgnoreCase("guid")) {
                mCurrentItem.guid = text;
            } else if (localName.equalsIgnoreCase("item")) {
                // Tracks from the track elements inside this item are attached only when the item
                // ends.
                if (itemTracks != null) mCurrentItem.tracks = itemTracks;
                items.add(new PlaylistItem(mCurrentItem));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        inText = true;
        text = "";
        if (items == null) items = new ArrayList<>();
        // Starting an item resets both the builder and the track list, so each item gets only its
        // own tracks.
        if (qName.equalsIgnoreCase("item")) {
            mCurrentItem = new MediaItemBuilder();
            itemTracks = new ArrayList<>();
        } else if (localName.equalsIgnoreCase("source")) {
            // The media URL comes from source@file or content@url, and whichever appears later in
            // the item wins.
            mCurrentItem.mediaUrl = atts.getValue("file");
        } else if (localName.equalsIgnoreCase("track")) {
            CaptionTrackBuilder mt = new CaptionTrackBuilder();
            mt.file = atts.getValue("file");
            CaptionTrack track = new CaptionTrack(mt);
            if (itemTracks != null) itemTracks.add(track);
        } else if (localName.equalsIgnoreCase("content")) {
            mCurrentItem.mediaUrl = atts.getValue("url");
        } else if (localName.equalsIgnoreCase("thumbnail")) {
            mCurrentItem.imageUrl = atts.getValue("url");
        }
    }
}
