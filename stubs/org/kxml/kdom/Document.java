/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls.
 */
package org.kxml.kdom;

import java.io.IOException;
import java.util.Vector;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/** A parsed document, kept as the events of its elements in document order. */
public class Document {
    final Vector events = new Vector();

    /**
     * Reads the whole document. On a parse error the events read so far stay, and the error is
     * thrown.
     */
    public void parse(XmlParser parser) throws IOException {
        ParseEvent event = parser.read();
        while (event.getType() != ParseEvent.END_DOCUMENT) {
            events.addElement(event);
            event = parser.read();
        }
    }
}
