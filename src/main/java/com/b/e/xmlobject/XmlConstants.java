package com.b.e.xmlobject;

/**
 * Constants used by the XML handling process.
 */
public class XmlConstants {
    // =============================================================================================
    // Public members
    // =============================================================================================
    // Tags:
    
    /** Tags that may be used as a root tag for XML type data objects. */
    public static final String[]    ROOT_TAGS   = { "xml" };
    
}
