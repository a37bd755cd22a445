package com.app.engine.xml.pull.util;

import com.b.e.text.StringUtils;
import com.app.core.util.ArrayTypes;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlUtils {
    /**
     *  Convenience method for reading a float attribute.
     *
     *  @param   strVal    The name of the attribute to be read.
     *  @param   dfltVal   The default value to return if the attribute isn't present.
     *  @param   strStr    The String value that will be treated as equal to minVal.
     *                     E.g.: "0xFFFFFFFF" might be the same as "-1" in certain contexts.
     *  @param   minVal    The value to return if the attribute's value matches strStr.
     */
    public static float getFloatAttribute(XmlPullParser parser, String strVal, float dfltVal, String strStr, float minVal) {
        String attVal   = getAttributeValue(parser, strVal);
        if (attVal == null) return dfltVal;
        // The sentinel string is checked before parsing, so a value such as "0xFFFFFFFF", which
        // parseFloat would reject, maps to minVal.
        if (attVal.equals(strStr)) return minVal;
        return Float.parseFloat(attVal);
    }

    /**
     *  Write a {@link Hashtable} out to an {@link XmlSerializer} as a set of attributes.
     * @param serializer The serializer to be written to.
     * @param namespace The namespace of the written attributes.
     * @param hashtable The attributes to be written.
     */
    public static int writeAttributes(XmlSerializer serializer, String namespace, Hashtable hashtable) throws IOException {
        int attcnt = hashtable.size();
        if (attcnt != 0) {
            // Hashtable enumeration order is unspecified, so the order in which attributes are
            // written may vary. Keys and values must be Strings.
            Enumeration keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
            	serializer.attribute(namespace, key, (String)hashtable.get(key));
            }
        }
        return attcnt;
    }
    
    
    /**
     *  Returns a named XML attribute value. If the expected attribute isn't present, returns null.
     */
    public static String getAttributeValue(XmlPullParser parser, String attName) {
        int attLen   = parser.getAttributeCount();
        for (int i = 0; i < attLen; i++) {
            if (parser.getAttributeName(i).equals(attName)) {
            	return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Fills a hashtable with all XML attributes as Strings, but ignores specified Attributes.
     *
     * @param   parser  The XML parser to be read.
     * @param   allAtt  The hashtable to be filled with attributes.
     * @param   exclude An array of String tags indicating attributes to be ignored.
     *
     * @return The same HashTable that was passed in, or a new {@link Hashtable} if null was passed in;
     *  null if the parser has no attributes.
     */
    public static Hashtable readAttributesExcept(XmlPullParser parser,
    											 Hashtable allAtt,
    											 String[] exclude) {
        
    	int attLen   = parser.getAttributeCount();
        // With no attributes at all this returns null, even if the caller passed in a table.
        if (attLen == 0)
            return null;
        
        for (int i = 0; i < attLen; i++) {
            String attName  = parser.getAttributeName(i);
            if ((exclude != null) && (StringUtils.indexOfString(exclude, attName) != -1))
                continue;
            // The table is created lazily. If every attribute is excluded and null was passed in,
            // the result stays null.
            if (allAtt == null)
                allAtt = new Hashtable(attLen);
            allAtt.put(attName, parser.getAttributeValue(i));
        }

        return allAtt;
    }
    
    // =============================================================================================
    // Parser implementation
    // =============================================================================================

    /** Creates a new XmlPullParser instance. */
    public static XmlPullParser createParser() {
        XmlPullParser rv = null;
        // Returns null if the factory fails, or if it was never created in the static block.
        try { rv = factory.newPullParser(); } catch(XmlPullParserException ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
        return rv;
    }

    /**
     * Moves a parser forward until it hits a specific event.
     *
     * @param eventID   The event being sought.
     */
    public static void skipToEvent(XmlPullParser parser, int eventID) throws IOException, XmlPullParserException {
        // Never stops if the event does not occur. At END_DOCUMENT, next() throws instead.
        while(parser.getEventType() != eventID) {
        	parser.next();
        }
    }

    /**
     * Moves a parser forward until it hits a specific event on a specific tag.
     *
     * @param type  The event being sought.
     * @param tag   The tag being sought.
     */
    public static void skipToTag(XmlPullParser parser, int type, String tag) throws XmlPullParserException, IOException {
        // getName() is null on non-tag events, but that is only reached when the event type
        // already matches a tag type.
        while(parser.getEventType() != type || !parser.getName().equals(tag)) {
            parser.next();
        }
    }
    
    public static XmlSerializer createSerializer() {
    	XmlSerializer ser = null;
        try {
            ser = factory.newSerializer();
        } catch(XmlPullParserException ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
        return ser;
    }
    
    /** A general factory for creating XML parsers. */
    private static XmlPullParserFactory factory = null;
    
    static {
        try {
            factory = XmlPullParserFactory.newInstance();
            // Namespace awareness applies to every parser this class creates afterwards.
            factory.setNamespaceAware(true);
        } catch(XmlPullParserException ppe) {}
    }

    
    public static void writeFloatAttribute(XmlSerializer s, String ns, String name, float value, String defStr, float defVal) throws IOException {
    	// Exact float comparison. The default string is written in place of defVal, the inverse of
    	// getFloatAttribute's sentinel.
    	if (value != defVal) s.attribute(ns, name, Float.toString(value));
    	else s.attribute(ns, name, defStr);
    }
    
    public static void writeFloatArrayTag(XmlSerializer s, String ns, String tag, float[] array, char delim) throws IOException {
    	s.startTag(ns,tag);
        writeFloatArray(s, array, delim);
        s.endTag(ns,tag);
    }
    
    public static void writeFloatArray(XmlSerializer s, float[] array, char delim) throws IOException {
    	for (int i = 0; i < array.length; i++) {
            s.text(Float.toString(array[i]));
            // No delimiter after the last value: {1, 2} is written as "1.0,2.0" with ','.
            if (i < (array.length - 1)) {
            	s.text("" + delim);
            }
        }
    }
    
    public static float[] readFloatArray(XmlPullParser parser, char delim) throws IOException, XmlPullParserException {
    	// Expects the parser on the start tag, with text directly next. An empty element moves to
    	// the end tag instead.
    	parser.next();
        String str = parser.getText().trim();
        float[] toks = ArrayTypes.parseFloats(str, 0, delim);
        return toks;
    }
    
}
