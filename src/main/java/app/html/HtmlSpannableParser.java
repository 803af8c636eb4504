/*
 * Converts an HTML string into a SpannableStringBuilder whose text carries span objects for
 * paragraphs, headings, lists, images, links, emphasis and embedded content. parseHtml feeds the
 * string to a TagSoup parser using HtmlSchema, and the parser calls back into this ContentHandler.
 * startElement opens spans as zero-width marks at the current end of text, characters appends
 * whitespace-collapsed text, and endElement closes the innermost open span of the matching type by
 * stretching it to the current end. Block spans are kept flat: opening one closes its open parent
 * and queues a copy that reopens when the child finishes. endDocument then reshapes the finished
 * text in several ordered passes.
 */
package app.html;

import app.html.spans.BoldSpan;
import app.html.spans.BlockSpan;
import app.html.spans.EmphasisSpan;
import app.html.spans.EmptyInlineSpan;
import app.html.spans.HeadingSpan;
import app.html.spans.HtmlSpan;
import app.html.spans.ImageSpan2;
import app.html.spans.InlineHtmlWrapperSpan;
import app.html.spans.InlineVideoSpan;
import app.html.spans.LinkSpan;
import app.html.spans.ListItemSpan;
import app.html.spans.OrderedListSpan;
import app.html.spans.ParagraphSpan;
import app.html.spans.PlaceholderSpan;
import app.html.spans.ProductCarouselSpan;
import app.html.spans.SocialEmbedSpan;
import app.html.spans.UnorderedListSpan;

import app.html.schema.HtmlSchema;

import consent.webview.BootstrapHelper;

import xml.attributes.TagSoupParser;

import app.ad.webbridge.TrackJsonHelper;
import app.consent.util.Logger2;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zennezo.html.parser.HtmlParserException;
import com.zennezo.html.parser.UnsupportedTagException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public final class HtmlSpannableParser
  implements ContentHandler
{
  public static final TrackJsonHelper[] TAG_HOLDERS;
  /**
   * Tags that throw UnsupportedTagException even when supportedContext is true.
   */
  public static final String[] UNSUPPORTED_TAGS = { "iframe", "script", "table", "tbody", "tr", "td" };
  public final String html;
  /**
   * Output buffer that every callback appends to or spans over; it is never reset, so a second
   * parseHtml call appends to the first result.
   */
  public final SpannableStringBuilder text;
  public final TagSoupParser parser;
  /**
   * While false, checkSupportedTag throws for any tag that startElement or endElement does not
   * handle itself.
   */
  public boolean supportedContext;
  
  static
  {
    TAG_HOLDERS = new TrackJsonHelper[] {
      new TrackJsonHelper(5),
    };
  }
  
  /**
   * Rejects null or empty input up front. A SAXException from setting the schema property is
   * rethrown unchecked.
   */
  public HtmlSpannableParser(String html)
  {
    if (TextUtils.isEmpty(html)) {
      throw new IllegalArgumentException("Html is null or empty");
    }
    this.html = html;
    text = new SpannableStringBuilder();
    
    parser = new TagSoupParser();
    try {
      parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", new HtmlSchema());
    } catch (SAXException ex) {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Turns an open mark into a real range from its recorded start to the current end of text, then
   * flags it closed so later lookups skip it. An empty block gets one appended space so it still
   * covers a character: a paragraph opened and closed at length 10 ends up spanning 10 to 11.
   * Already closed spans are left untouched.
   */
  public static void closeSpan(Editable text, HtmlSpan span) {
    if (!span.closed) {
      int spanStart = text.getSpanStart(span);
      text.removeSpan(span);
      int end = text.length();
      if ((spanStart == end) && (BlockSpan.class.isAssignableFrom(span.getClass())))
      {
        text.append(' ');
        end++;
      }
      text.setSpan(span, spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      span.closed = true;
    }
  }
  
  /**
   * Closes the span, then reopens the parent block that startBlock suspended for it. After that it
   * closes any InlineHtmlWrapperSpan in the span's range whose link is this span, so a wrapper
   * ends together with its link.
   */
  public static void finishSpan(Editable text, HtmlSpan span) {
    closeSpan(text, span);
    if (span.pendingBlock != null) {
      BlockSpan blockSpan = (BlockSpan) span.pendingBlock;
      startBlock(text, blockSpan);
      span.pendingBlock = null;
    } 
    int spanStart = text.getSpanStart(span);
    int spanEnd = text.getSpanEnd(span);
    
    InlineHtmlWrapperSpan[] wrappers = text.getSpans(spanStart, spanEnd, InlineHtmlWrapperSpan.class);
    for (InlineHtmlWrapperSpan wrapper : wrappers) {
      if (wrapper.link == span) {
        closeSpan(text, wrapper);
        break;
      } 
    } 
  }
  
  /**
   * Does nothing when no open span of the class exists, so an end tag without a matching start tag
   * is ignored.
   */
  public static void closeLastSpan(Editable text, Class<? extends HtmlSpan> clazz) {
    HtmlSpan span = (HtmlSpan) findOpenSpan(text, clazz);
    if (span != null) {
      finishSpan(text, span);
    }
  }
  
  /**
   * Treats the last unclosed entry in getSpans order as the innermost open span; returns null when
   * every span of the class is closed or none exists.
   */
  public static <T extends HtmlSpan> T findOpenSpan(Spanned text, Class<T> clazz)
  {
    T[] array = (T[]) text.getSpans(0, text.length(), clazz);
    for (int i = array.length - 1; i >= 0; i--) {
      T span = array[i];
      if (!span.closed) {
        return (T) span;
      }
    } 
    
    return null;
  }
  
  public static void startHeading(SpannableStringBuilder text, int level, Attributes attrs) {
    String id = attrs.getValue("", "id");
    HeadingSpan span = new HeadingSpan(level, id);
    startBlock(text, span);
  }
  
  /**
   * Places an inline span as a zero-width mark at the current end; closeSpan later sets its real
   * end. A non-empty id attribute is given to the innermost open block, but only if that block has
   * no id yet, so the first id wins.
   */
  public static void attachSpanWithId(Editable text, Attributes attrs, HtmlSpan span) {
    String id = attrs.getValue("", "id");
    if (!TextUtils.isEmpty(id)) {
      BlockSpan blockSpan = (BlockSpan) findOpenSpan(text, BlockSpan.class);
      if ((blockSpan != null) && (TextUtils.isEmpty(blockSpan.id))) {
        blockSpan.id = id;
      }
    } 
    int pos = text.length();
    text.setSpan(span, pos, pos, Spanned.SPAN_MARK_MARK);
  }
  
  /**
   * Blocks never overlap: an open parent is closed at the current position and a copy is stored on
   * the child, and finishSpan starts that copy after the child closes. For a paragraph containing
   * an image, the paragraph covers the text before the image, the image follows, and a new
   * paragraph span picks up the text after it.
   */
  public static void startBlock(Editable text, BlockSpan blockSpan) {
    HtmlSpan parentBlock = (HtmlSpan) findOpenSpan(text, BlockSpan.class);
    if (parentBlock != null) {
      blockSpan.pendingBlock = parentBlock.copy();
      closeSpan(text, parentBlock);
    } 
    int pos = text.length();
    text.setSpan(blockSpan, pos, pos, Spanned.SPAN_MARK_MARK);
  }
  
  @Override
  public final void startPrefixMapping(String prefix, String uri) {}

  @Override
  public final void endPrefixMapping(String prefix) {}

  @Override
  public final void processingInstruction(String target, String data) {}

  @Override
  public final void skippedEntity(String name) {}

  @Override
  public final void setDocumentLocator(Locator locator) {}
  
  @Override
  public final void startDocument() {}
  
  @Override
  public final void startElement(String uri, String localName, String name, Attributes attrs) {
    // A line break adds its newline in endElement, so nothing is opened here.
    if (localName.equalsIgnoreCase("br")) {
      return;
    }
    if (localName.equalsIgnoreCase("p")) {
      String id = attrs.getValue("", "id");
      ParagraphSpan span = new ParagraphSpan(id);
      startBlock(text, span);
    }
    else if (localName.equalsIgnoreCase("h1")) {
      startHeading(text, 1, attrs);
    }
    else if (localName.equalsIgnoreCase("h2")) {
      startHeading(text, 2, attrs);
    }
    else if (localName.equalsIgnoreCase("h3")) {
      startHeading(text, 3, attrs);
    }
    else if (localName.equalsIgnoreCase("h4")) {
      startHeading(text, 4, attrs);
    }
    else if ((localName.equalsIgnoreCase("b")) || (localName.equalsIgnoreCase("strong"))) {
      attachSpanWithId(text, attrs, new BoldSpan());
    }
    else if (localName.equalsIgnoreCase("em")) {
      attachSpanWithId(text, attrs, new EmphasisSpan());
    }
    else if (localName.equalsIgnoreCase("a")) {
      String href = attrs.getValue("", "href");
      LinkSpan link = new LinkSpan(href);
      attachSpanWithId(text, attrs, link);
      
      String linkClass = attrs.getValue("", "class");
      // Only the exact class value, ignoring case, adds a wrapper tied to this link; endDocument
      // later deletes the wrapper's text.
      if ((!TextUtils.isEmpty(linkClass)) && (linkClass.equalsIgnoreCase("inlineHtmlContainer"))) {
        InlineHtmlWrapperSpan span = new InlineHtmlWrapperSpan(link);
        attachSpanWithId(text, attrs, span);
      } 
    }
    else if (localName.equalsIgnoreCase("ol")) {
      // An open list item is finished before a nested list starts, so the nested list's block is
      // not inside the item's range.
      closeLastSpan(text, ListItemSpan.class);
      String id = attrs.getValue("", "id");
      OrderedListSpan span = new OrderedListSpan(id);
      startBlock(text, span);
    }
    else if (localName.equalsIgnoreCase("ul")) {
      closeLastSpan(text, ListItemSpan.class);
      String id = attrs.getValue("", "id");
      UnorderedListSpan span = new UnorderedListSpan(id);
      startBlock(text, span);
    }
    else if (localName.equalsIgnoreCase("li")) {
      // Whichever open list started later is treated as the enclosing one; an ordered list wins
      // only when its start is at or after the unordered list's start.
      OrderedListSpan ol = (OrderedListSpan) findOpenSpan(text, OrderedListSpan.class);
      int olPosition = (ol == null) ? -1 : text.getSpanStart(ol);
      UnorderedListSpan ul = (UnorderedListSpan) findOpenSpan(text, UnorderedListSpan.class);
      int ulPosition = text.getSpanStart(ul);
      if ((olPosition >= 0) && (olPosition > ulPosition)) {
        // The item takes the list's current counter value before it is incremented, so items are
        // numbered in document order.
        ListItemSpan span = new ListItemSpan(ol.counter);
        attachSpanWithId(text, attrs, span);
        
        // Increment the counter
        ol.counter++;
      } else {
        // Counter value -1 marks an item of an unordered list or one outside any list.
        ListItemSpan span = new ListItemSpan(-1);
        attachSpanWithId(text, attrs, span);
      } 
    }
    else if (localName.equalsIgnoreCase("img")) {
      String src = attrs.getValue("src");
      int w = 0;
      
      String strw = attrs.getValue("width");
      // Integer.parseInt throws NumberFormatException for a null or non-numeric value, so a
      // missing or bad width or height stays 0.
      try {
	      w = Integer.parseInt(strw);
      } catch (NumberFormatException ex) {}
      
      int h = 0;
      String strh = attrs.getValue("height");
      try {
	      h = Integer.parseInt(strh);
      } catch (NumberFormatException ex) {}
      
      
      String imageCredit = attrs.getValue("data-credit");
      String creditLink = attrs.getValue("data-crediturl");
      String caption = attrs.getValue("data-caption");
      
      String link = null;
      // An image inside an open anchor remembers that anchor's href.
      LinkSpan openedLink = (LinkSpan) findOpenSpan(text, LinkSpan.class);
      if (openedLink != null) {
        link = openedLink.href;
      }
      
      ImageSpan2 span = new ImageSpan2(src, caption, w, h);
      span.link = link;
      span.credit = imageCredit;
      span.creditUrl = creditLink;
      
      startBlock(text, span);
    }
    else if (localName.equalsIgnoreCase("inlinehtml")) {
      HtmlSpan span = null;
      
      String dataName = attrs.getValue("", "data-name");
      
      // A missing data-name is mapped to the empty string so the switch falls to the default case
      // instead of throwing.
      switch (dataName == null ? "" : dataName) {
          case "PRODUCTCAROUSEL":
          {
              String title = attrs.getValue("", "data-title");
              String url = ParcelWebUriUtils.normalizeUrl(attrs.getValue("", "data-url"));
              // A carousel whose normalized URL is empty is not created and falls through to the
              // EmptyInlineSpan below.
              if (!TextUtils.isEmpty(url)) {
                  span = new ProductCarouselSpan(url, title);
              }
              break;
          }
          case "INLINEVIDEO":
          {
              String videoId = attrs.getValue("", "data-videoid");
              String providerName = attrs.getValue("", "data-providername");
              if ((!TextUtils.isEmpty(videoId)) && (Logger2.isValidProvider(providerName))) {
                  span = new InlineVideoSpan(videoId, providerName);
              }
              break;
          }
          case "PRODUCTCARD":
              // This widget type aborts the whole parse instead of being skipped.
              throw new UnsupportedTagException("Unsupported HTML tag: PRODUCTCARD");
          default:{
              break;
          }
      }
      
      
      // Unknown, incomplete or rejected widgets still get a span so the end tag has something to
      // close; endDocument deletes an EmptyInlineSpan together with its text.
      if (span == null) {
        span = new EmptyInlineSpan();
      }
      
      // Block-type widgets go through startBlock so they split the surrounding block like images
      // do; others are inline marks.
      if (BlockSpan.class.isAssignableFrom(span.getClass())) {
        BlockSpan block = (BlockSpan) span;
        startBlock(text, block);
      } else {
        attachSpanWithId(text, attrs, span);
      } 
    } else {
      checkSupportedTag(localName);
    } 
  }

  @Override
  public final void ignorableWhitespace(char[] ch, int start, int length) {}
  
  /**
   * Collapses runs of spaces and newlines into one space, looking back across the buffer and
   * earlier text. For "a  \n b" only the first space after 'a' is kept, giving "a b". Leading
   * whitespace at the start of the document, or right after a newline, is dropped. Other
   * whitespace such as tabs is copied as is.
   */
  @Override
  public final void characters(char[] ch, int start, int length) {
    StringBuilder sb = new StringBuilder();
    

    for (int i = 0; i < length; i++) {
      char c = ch[(i + start)];
      if ((c == ' ') || (c == '\n')) {
        char lastChar;
        int builderLength = sb.length();
        if (builderLength == 0) {
          int textLength = text.length();
          if (textLength == 0) {
            //Set it to \n so that we don't add an ' ' char
            lastChar = '\n';
          } else {
            lastChar = text.charAt(textLength - 1);
          } 
        } else {
          lastChar = sb.charAt(builderLength - 1);
        } 
        if ((lastChar != ' ') && (lastChar != '\n')) {
          sb.append(' ');
        }
      } else {
        sb.append(c);
      } 
    } 
    
    text.append(sb);
  }
  
  @Override
  public final void endElement(String uri, String localName, String name) {
    if (localName.equalsIgnoreCase("br")) {
      // The newline is added when the line-break element ends; startElement adds nothing for it.
      text.append('\n');
    }
    else if (localName.equalsIgnoreCase("p")) {
      closeLastSpan(text, ParagraphSpan.class);
    }
    else if ((localName.equalsIgnoreCase("h1")) || (localName.equalsIgnoreCase("h2")) || 
        (localName.equalsIgnoreCase("h3")) || (localName.equalsIgnoreCase("h4"))) {
      closeLastSpan(text, HeadingSpan.class);
    }
    else if ((localName.equalsIgnoreCase("b")) || (localName.equalsIgnoreCase("strong"))) {
      closeLastSpan(text, BoldSpan.class);
    }
    else if (localName.equalsIgnoreCase("em")) {
      closeLastSpan(text, EmphasisSpan.class);
    }
    else if (localName.equalsIgnoreCase("a")) {
      closeLastSpan(text, LinkSpan.class);
    }
    else if (localName.equalsIgnoreCase("ol")) {
      closeLastSpan(text, OrderedListSpan.class);
    }
    else if (localName.equalsIgnoreCase("ul")) {
      closeLastSpan(text, UnorderedListSpan.class);
    }
    else if (localName.equalsIgnoreCase("li")) {
      // The newline is appended before the item is finished so it falls inside the item's range.
      text.append('\n');
      ListItemSpan openedSpan = (ListItemSpan) findOpenSpan(text, ListItemSpan.class);
      if (openedSpan != null) {
        finishSpan(text, openedSpan);
      } 
    }
    else if (localName.equalsIgnoreCase("img")) {
      closeLastSpan(text, ImageSpan2.class);
    }
    else if (localName.equalsIgnoreCase("inlinehtml")) {
      // Closes the innermost open PlaceholderSpan, since widget spans of several classes can share
      // this end tag.
      Object[] spans = text.getSpans(0, text.length(), PlaceholderSpan.class);
      HtmlSpan lastSpan = null;
      for (int i = spans.length - 1; i >= 0; i--) {
        Object span = spans[i];
        if ((span instanceof HtmlSpan) && (!((HtmlSpan) span).closed)) {
          lastSpan = (HtmlSpan) span;
          break;
        } 
      } 
      if (lastSpan != null) {
        finishSpan(text, lastSpan);
      }
    } else {
      checkSupportedTag(localName);
    } 
  }
  
  /**
   * Rejects the listed tags in every case, and any other tag while supportedContext is false.
   */
  public final void checkSupportedTag(String name) {
    for (String unsupported : UNSUPPORTED_TAGS) {
      if (name.equalsIgnoreCase(unsupported)) {
        throw new UnsupportedTagException("Unsupported HTML tag: <" + unsupported + '>');
      }
    } 
    if (!supportedContext) {
      throw new UnsupportedTagException("Unsupported HTML tag: <" + name + '>');
    }
  }
  
  @Override
  public final void endDocument() {
    // First pass: text that sits between blocks gets its own closed ParagraphSpan, and text with
    // no blocks at all becomes one paragraph. With a block at 5 to 9 and another at 12 to 20,
    // paragraphs cover 0 to 5 and 9 to 12.
    if (!TextUtils.isEmpty(text)) {
      Object[] spans = text.getSpans(0, text.length(), BlockSpan.class);
      if (spans.length != 0) {
        int lastEnd = 0;
        int end = 0;
        BlockSpan block = (BlockSpan) BootstrapHelper.nextSpan(text, BlockSpan.class, end, text.length());
        while (block != null) {
          int start = text.getSpanStart(block);
          end = text.getSpanEnd(block);
          
          if (start > lastEnd) {
            ParagraphSpan paragraph = new ParagraphSpan(null);
            text.setSpan(paragraph, lastEnd, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            paragraph.closed = true;
          } 
          
          lastEnd = end;
          
          block = (BlockSpan) BootstrapHelper.nextSpan(text, BlockSpan.class, end, text.length());
        }
      } else {
        int length = text.length();
        ParagraphSpan span = new ParagraphSpan(null);
        text.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.closed = true;
      } 
    } 
    
    int end = 0;
    // Second pass: a block whose text contains "<socialembed:" followed by "/>" is replaced by a
    // SocialEmbedSpan over the same range, holding the text between the two markers. The markup
    // text itself stays in the buffer.
    BlockSpan block = (BlockSpan) BootstrapHelper.nextSpan(text, BlockSpan.class, end, text.length());
    while (block != null) {
      int start = text.getSpanStart(block);
      end = text.getSpanEnd(block);
      int openTagStart = TextUtils.indexOf(text, "<socialembed:", start, end);
      // The search for "/>" begins right after the 13-character prefix, so the end marker is never
      // found inside the prefix.
      int closeTagStart = TextUtils.indexOf(text, "/>", (openTagStart == -1) ? start : openTagStart + 13, end);
      
      if ((openTagStart != -1) && (closeTagStart != -1) && 
          (openTagStart >= start) && (closeTagStart + 2 <= end)) {
        // Skip the "<socialembed:" prefix
        int beginIndex = openTagStart + 13;
        String data = text.subSequence(beginIndex, closeTagStart).toString();
        
        HtmlSpan span = new SocialEmbedSpan(data);
        span.closed = true;
        
        text.removeSpan(block);
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } 
      
      block = (BlockSpan) BootstrapHelper.nextSpan(text, BlockSpan.class, end, text.length());
    } 
    
    // Third pass: links with an empty href are dropped, images without a src are dropped, and the
    // remaining images get their src and link normalized.
    Object[] spans = text.getSpans(0, text.length(), LinkSpan.class);
    for (Object linkSpan : spans) {
      LinkSpan link = (LinkSpan) linkSpan;
      if (TextUtils.isEmpty(link.href)) {
        text.removeSpan(link);
      }
    } 
    spans = text.getSpans(0, text.length(), ImageSpan2.class);
    for (Object imageSpan : spans) {
      ImageSpan2 image = (ImageSpan2) imageSpan;
      String src = image.src;
      if (TextUtils.isEmpty(src)) {
        text.removeSpan(image);
      } else {
        image.src = ParcelWebUriUtils.normalizeImageUrl(src);
        String link = image.link;
        image.link = ParcelWebUriUtils.normalizeUrl(link);
      } 
    } 
    
    end = 0;
    // Fourth pass: scans each link by span transitions to find the first stretch that contains
    // images. When that stretch holds exactly one image and the link's text is only whitespace,
    // the image takes the href and the link span is removed.
    LinkSpan link = (LinkSpan) BootstrapHelper.nextSpan(text, LinkSpan.class, end, text.length());
    while (link != null) {
      int start = text.getSpanStart(link);
      end = text.getSpanEnd(link);
      
      int imageStart = start;
      ImageSpan2[] images = null;
      while (imageStart < end) {
        int imageEnd = text.nextSpanTransition(imageStart, end, ImageSpan2.class);
        images = text.getSpans(imageStart, imageEnd, ImageSpan2.class);
        if (images.length > 0) {
          break;
        } 
        imageStart = imageEnd;
      }
      
      if ((images != null) && (images.length == 1)) {
        String preceding = text.subSequence(start, end).toString();
        if (TextUtils.isEmpty(preceding.trim())) {
          images[0].link = link.href;
          text.removeSpan(link);
        } 
      } 
      
      link = (LinkSpan) BootstrapHelper.nextSpan(text, LinkSpan.class, end, text.length());
    } 
    
    end = 0;
    // Fifth pass: an EmptyInlineSpan is deleted along with its text, and any other placeholder
    // collapses its text to one "☒" character carrying the span. The scan resumes from the
    // shortened position because the deletions shift the text after it.
    PlaceholderSpan placeholder = (PlaceholderSpan) BootstrapHelper.nextSpan(text, PlaceholderSpan.class, end, text.length());
    while (placeholder != null) {
      int start = text.getSpanStart(placeholder);
      end = text.getSpanEnd(placeholder);
      
      text.removeSpan(placeholder);
      if (placeholder.getClass() == EmptyInlineSpan.class) {
        text.delete(start, end);
        end = start;
      } else {
        text.replace(start, end, "☒");
        text.setSpan(placeholder, start, start + 1, Spanned.SPAN_MARK_MARK);
        end = start + 1;
      } 
      
      placeholder = (PlaceholderSpan) BootstrapHelper.nextSpan(text, PlaceholderSpan.class, end, text.length());
    } 
    
    // Last pass: deletes the text covered by each link wrapper and removes the wrapper; the
    // spanStart check skips a wrapper no longer attached to the text.
    Object[] wrapperSpans = text.getSpans(0, text.length(), InlineHtmlWrapperSpan.class);
    for (Object wrapperSpan : wrapperSpans) {
      InlineHtmlWrapperSpan span = (InlineHtmlWrapperSpan) wrapperSpan;
      int spanStart = text.getSpanStart(wrapperSpan);
      if (spanStart > -1) {
        int spanEnd = text.getSpanEnd(wrapperSpan);
        text.delete(spanStart, spanEnd);
      } 
      
      text.removeSpan(span);
    } 
  }
  
  /**
   * Registers this object as the handler and runs the parse to completion, wrapping read and parse
   * failures in HtmlParserException. It returns the same builder that the callbacks filled.
   */
  public final SpannableStringBuilder parseHtml() throws HtmlParserException {
    parser.setContentHandler(this);
    try {
      parser.parse(new InputSource(new StringReader(html)));
    } catch (IOException ex) {
      throw new HtmlParserException("Cannot read source HTML", ex);
    } catch (SAXException ex) {
      throw new HtmlParserException("Cannot parse source HTML", ex);
    }
    return text;
  }
}
