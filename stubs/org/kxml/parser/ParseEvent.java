/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls.
 */
package org.kxml.parser;

import java.util.Hashtable;

import org.kxml.Attribute;

/** One event of a parsed document, with the type numbers that the callers test for. */
public class ParseEvent {
    public static final int END_DOCUMENT = 8;
    public static final int END_TAG = 16;
    public static final int START_TAG = 64;
    public static final int TEXT = 128;

    private final int type;
    private final String name;
    private final String text;
    private final Hashtable attributes;

    public ParseEvent(int type, String name, String text, Hashtable attributes) {
        this.type = type;
        this.name = name;
        this.text = text;
        this.attributes = attributes;
    }

    public int getType() {
        return type;
    }

    /** The tag's name; null for text and the end of the document. */
    public String getName() {
        return name;
    }

    /** The text of a text event; null for the others. */
    public String getText() {
        return text;
    }

    /** The start tag's attribute of that name, or null. */
    public Attribute getAttribute(String attributeName) {
        return attributes == null ? null : (Attribute) attributes.get(attributeName);
    }
}
