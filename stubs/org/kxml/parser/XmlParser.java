/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls. The parsing itself is handed on to kXML 2.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import org.kxml.Attribute;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Reads XML from a Reader as a sequence of ParseEvents. */
public class XmlParser {
    private final KXmlParser pull = new KXmlParser();

    public XmlParser(Reader reader) throws IOException {
        try {
            pull.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** The next event: a start tag, an end tag, text, or the end of the document. */
    public ParseEvent read() throws IOException {
        try {
            int type = pull.next();
            switch (type) {
            case XmlPullParser.START_TAG:
                Hashtable attributes = new Hashtable();
                for (int i = 0; i < pull.getAttributeCount(); i++) {
                    attributes.put(pull.getAttributeName(i), new Attribute(pull.getAttributeValue(i)));
                }
                return new ParseEvent(ParseEvent.START_TAG, pull.getName(), null, attributes);
            case XmlPullParser.END_TAG:
                return new ParseEvent(ParseEvent.END_TAG, pull.getName(), null, null);
            case XmlPullParser.END_DOCUMENT:
                return new ParseEvent(ParseEvent.END_DOCUMENT, null, null, null);
            default:
                return new ParseEvent(ParseEvent.TEXT, null, pull.getText(), null);
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }
}
