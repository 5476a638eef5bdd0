/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls. The parsing itself is handed on to kXML 2.
 */
package org.kxml;

/** One attribute of a start tag. */
public class Attribute {
    private final String value;

    public Attribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
