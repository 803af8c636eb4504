package com.zennezo.html.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spannable;

import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.marker.Bold;
import com.zennezo.html.marker.Header;
import com.zennezo.html.marker.Link;
import com.zennezo.html.marker.Paragraph;
import com.zennezo.html.marker.UnorderedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An article body's HTML becomes text marked with the blocks and inline styles the article
 * screens lay out; a block written inside a paragraph splits that paragraph around it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlTagsParserTest {

    /** As the article loader runs it: tags it has no markup for (html, body, div...) pass. */
    private static Spannable parse(String html) throws Exception {
        HtmlTagsParser parser = new HtmlTagsParser(html);
        parser.setTagSoftRejectEnabled(true);
        return parser.parse();
    }

    private static String covered(Spannable text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
    }

    @Test
    public void articleBodyIsMarkedUp() throws Exception {
        Spannable text = parse("<h2 id=\"size\">Week 12</h2>"
                + "<p>Your baby is <b>growing</b>. <a href=\"https://www.zennezo.com/week-12\">More</a></p>");

        Header[] headers = text.getSpans(0, text.length(), Header.class);
        assertEquals(1, headers.length);
        assertEquals(2, headers[0].getLevel());
        assertEquals("size", headers[0].getAnchorId());
        assertEquals("Week 12", covered(text, headers[0]));

        Bold[] bold = text.getSpans(0, text.length(), Bold.class);
        assertEquals(1, bold.length);
        assertEquals("growing", covered(text, bold[0]));

        Link[] links = text.getSpans(0, text.length(), Link.class);
        assertEquals(1, links.length);
        assertEquals("https://www.zennezo.com/week-12", links[0].getLink());
        assertEquals("More", covered(text, links[0]));
    }

    @Test
    public void blockInsideParagraphSplitsIt() throws Exception {
        Spannable text = parse("<p id=\"intro\">Before<ul><li>one</li></ul>after</p>");

        UnorderedList[] lists = text.getSpans(0, text.length(), UnorderedList.class);
        assertEquals(1, lists.length);
        assertEquals("one", covered(text, lists[0]));

        // The paragraph is closed where the list starts and reopened, with its anchor, after it.
        Paragraph[] paragraphs = text.getSpans(0, text.length(), Paragraph.class);
        assertEquals(2, paragraphs.length);
        Paragraph first = text.getSpanStart(paragraphs[0]) < text.getSpanStart(paragraphs[1])
                ? paragraphs[0] : paragraphs[1];
        Paragraph second = first == paragraphs[0] ? paragraphs[1] : paragraphs[0];
        assertEquals("Before", covered(text, first));
        assertEquals("after", covered(text, second));
        assertEquals("intro", second.getAnchorId());
    }

    /** An inline widget without a data-name is one the screens can't show: it goes with its text, the article stays. */
    @Test
    public void inlineHtmlWithoutANameIsDropped() throws Exception {
        Spannable text = parse("<p>Before</p><inlinehtml>widget</inlinehtml><p>After</p>");

        assertTrue(text.toString().contains("Before"));
        assertTrue(text.toString().contains("After"));
        assertFalse(text.toString().contains("widget"));
    }

    /** The text after the article's last block is its last part, even when it is one character. */
    @Test
    public void oneCharacterAfterTheLastBlockIsKept() throws Exception {
        Spannable[] parts = HtmlSplitter.split(parse("<p>Week 12</p>!"));

        assertEquals("!", parts[parts.length - 1].toString().trim());
    }
}
