/*
 * Stand-in for the kXML 1 XML library, which no registry serves: only the members this
 * project calls. The parsing itself is handed on to kXML 2.
 */
package org.kxml;

/** One attribute of a start tag. */
public class Attribute {
    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
