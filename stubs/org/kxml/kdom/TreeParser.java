/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls.
 */
package org.kxml.kdom;

import org.kxml.parser.ParseEvent;

/** Walks a parsed Document event by event, starting at the root's start tag. */
public class TreeParser {
    private final Document document;
    private int position = 0;

    public TreeParser(Document document) {
        this.document = document;
    }

    /** The next event; past the last one, the end of the document on every call. */
    public ParseEvent read() {
        if (position < document.events.size()) {
            return (ParseEvent) document.events.elementAt(position++);
        }
        return new ParseEvent(ParseEvent.END_DOCUMENT, null, null, null);
    }
}
