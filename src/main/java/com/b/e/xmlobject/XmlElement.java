package com.b.e.xmlobject;

import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.app.log.Preconditions;
import com.core.util.Disposable;
import com.app.engine.xml.pull.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Common base for elements which can be read from or written to an XML file.
 */
public abstract class XmlElement implements Disposable {
	XmlElement parent;
    /** Sets the parent of this XML element.
     * @param value The parent element. */
    public void setParent(XmlElement value)  {
        parent = value;
    }

    /**
     * Read all matching child elements at the current position of the parser.
     * @param parser            The XML document being parsed.
     * @param parent            The parent assigned to elements that are read.
     * @param root              The tag of the elements to read. Can be null for any tag.
     *
     * @return  The elements that were read, or null.
     */
    protected final Object[] parseChildArray(XmlPullParser parser, XmlElement parent, String root) throws IOException, XmlPullParserException {
    	return parseChildArray(parser, parent, root, null);
    }
    
    /**
     * Read all matching child elements at the current position of the parser.
     * @param parser            The XML document being parsed.
     * @param parent            The parent assigned to elements that are read.
     * @param root              The tag of the elements to read. Can be null for any tag.
     * @param context           An optional context parameter for reading the elements.
     *
     * @return  The elements that were read, or null.
     */
    protected final Object[] parseChildArray(XmlPullParser parser, XmlElement parent, String root, Object context)
    throws IOException, XmlPullParserException {
        // Bit 0x1 collects every matching element, so the result is an Object[] or null, never a
        // single element.
        return (Object[])parseChildren(parser, parent, root == null ? null : new String[] { root }, 1, context);
    }

    /**
     * Read a child subcomponent at the current position of the parser.
     * 
     * @param parser    The XML document being parsed.
     * @param parent    The parent assigned to the element that is read.
     * @param root      The tag of the element to read. Can be null for any tag.
     *
     * @return  the child element that was read, or null.
     */
    protected final Object parseChildObject(XmlPullParser parser, XmlElement parent, String root)
    throws IOException, XmlPullParserException {
        // A readNext of 0 returns the first matching element directly and leaves the parser past
        // its end tag.
        return parseChild(parser, parent, root, 0, null);
    }

    /**
     *  Read a child subcomponent at the current position of the parser.
     *
     * @param parser    The XML document being parsed.
     * @param parent    The parent assigned to elements that are read.
     * @param root      The tag of the element to read. Can be null for any tag.
     * @param readNext  Read flags, see {@link #parseChildren}.
     * @param context   An optional context parameter for reading the element.
     *
     * @return  The child element that was read, or null.
     */
    protected final Object parseChild(XmlPullParser parser,
                                        XmlElement parent,
                                        String root,
                                        int readNext,
                                        Object context) throws IOException, XmlPullParserException {
        return parseChildren( parser,
                              parent,
                              root == null ? null : new String[] { root },
                              readNext,
                              context );
    }
    
    /**
     * Creates a child element.
     * @param parser    The XML document being parsed.
     * @param root      The tag of the element.
     * @param context   An optional context parameter for reading the element.
     *
     * @return  the child element that was read.
     */
    protected abstract Object createChild(XmlPullParser parser, String root, Object context)
                                        throws IOException, XmlPullParserException;

    /**
     * Read children element from the parser.
     * <br>Note this function skips non-tag events until it finds a START_TAG. It stops at an END_TAG,
     * the end of the document, or a START_TAG whose name is not in root.
     * It is essential that the parser's document is properly structured in order for this to work.
     *  
     * @param parser    The XML document being parsed.
     * @param readNext  0x1: collect all elements into an array; 0x2: stop after the first element,
     *                  leaving the parser inside it.
     */
    protected final Object parseChildren( XmlPullParser parser,
                                          XmlElement parent,
                                          String[] root,
                                          int readNext,
                                          Object context ) throws IOException, XmlPullParserException {
        ObjectList rv = null;
        boolean end = false;

        // Starts from the parser's current event, so a caller positioned on a start tag has that
        // element read as the first child.
        int type = parser.getEventType();
        while (end == false) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    // A start tag that does not match falls through into the END_TAG case and ends
                    // the loop. The parser is left on that tag.
                    if (root == null || PrimitiveArrays.indexOfEqual(root, parser.getName()) != -1) {
                        if ((readNext & 0x2) != 0) {
                            end = true;
                        }
                        // When bit 0x2 is set, end is already true here, so readElement leaves the
                        // parser inside the element.
                        Object newElement = readElement(parser, context, end);

                        if (newElement != null) {
                            if (newElement instanceof XmlElement) {
                                ((XmlElement) newElement).setParent(parent);
                            }
                            if ((readNext & 0x1) != 0) {
                                if (rv == null) rv = new ObjectList(8,8);
                                rv.add( newElement );
                            } else {
                                // Without bit 0x1, the first non-null element is returned
                                // immediately, and later siblings stay unread.
                                return newElement;
                            }
                        }
                        // readElement has moved the parser on, so the loop re-reads the current
                        // event instead of calling next(). Otherwise the next sibling's start tag
                        // would be skipped.
                        type = parser.getEventType();
                        break;
                    }

                case XmlPullParser.END_TAG:
                case XmlPullParser.END_DOCUMENT:
                    end = true;
                    break;

                default:
                    // Text, comments and other non-tag events are skipped one at a time.
                    type = parser.next();
            }
        }
        // An empty result comes back as null, not as an empty array.
        if (rv == null) {
            return null;
        }
        Object[] result = new Object[rv.size()];
        rv.copyInto(result);
        return result;
    }
    
    /**
     * Reads an {@link XmlElement} from the XMLPullParser. Unless startElement is set, leaves the document
     * just past the END_TAG of the element.
     * This is useful when reading nested elements of the same type so that the parent class does not have to
     * re-read them.
     * @param parser (XmlPullParser) XML pull parser.
     * @param context (Object) Optional context parameter for reading the element.
     * @return XmlElement
     * 
     */
    private final Object readElement(XmlPullParser parser, Object context, boolean startElement) throws IOException, XmlPullParserException {
        int type = parser.getEventType();
        if (type != XmlPullParser.START_TAG) {
            // Moves forward to the next start tag if the parser is not already on one.
            XmlUtils.skipToEvent(parser, XmlPullParser.START_TAG);
        }
        // 1. Create the element of the specified type:
        String name = parser.getName();
        // createChild may consume any amount of the element's content, including nested tags.
        Object newElement = createChild(parser, name, context);
        
        if (!startElement) {
	        // 2. Skip the parser forward to the matching END_TAG. This will cause us to skip any
	        // nested elements which the createChild() method may have read:
	        XmlUtils.skipToTag(parser, XmlPullParser.END_TAG, name);
	        // 3. Advance past the END_TAG.
	        parser.next();
        }
        return newElement;
    }
    
    @Override
	public void dispose() {
		// Only the parent link is cleared; children keep their own parents until they are
		// disposed.
		this.parent = null;
	}
    
    // =============================================================================================
    // Serialization
    // =============================================================================================
    
    /**
     * Writes this element to the serializer.
     * @param s The XML serializer.
     */
    public void serialize(XmlSerializer s) throws IOException {
    	// Every serializable element has to override this; the base call always throws.
    	Preconditions.throwIllegalStateWithMessage("XmlElement", "serialize", "Base implementation cannot be called!");
    }
    
    /**
     * Utility function for writing a {@link ObjectList} containing {@link XmlElement}s.
     * @param s The XML serializer.
     * @param children The list of elements to write.
     */
    public static void serializeChildren(XmlSerializer s, ObjectList children) throws IOException {
    	// Every entry must be an XmlElement, or ClassCastException is thrown part way through,
    	// after earlier children are written.
    	int csub = children.size();
        for (int i = 0; i < csub; i++) {
            ((XmlElement) children.get(i)).serialize(s);
        }
    }
}
