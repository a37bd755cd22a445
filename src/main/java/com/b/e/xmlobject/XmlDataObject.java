package com.b.e.xmlobject;

import com.util.array.ObjectList;
import com.app.bits.BitUtils;
import com.app.bits.NamedArrays;
import com.app.entity.Entity;
import com.b.e.tag.LocaleLookup;
import com.b.e.tag.TagUtils;
import com.core.util.Supplier;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XmlDataObject represents a common set of attributes and behaviors used by several content types
 * in the XML structure.
 *
 * Attributes:
 *
 * <ul>
 * <li>intID:       The integer representation of a content ID.</li>
 * <li>intIDNum:    intID, explicitly indicated in a numeric format.</li>
 * <li>type:        String representing this object's type, parsed to an integer.</li>
 * <li>subType:     String representing this object's sub-type, parsed to an integer.</li>
 * <li>label:       A primary String-based label for the object. This can be used for human-readable
 *                  identification of this object's content.</li>
 * <li>comment:     A free-form comment.</li>
 * <li>version:     A version string.</li>
 * </ul>
 * Any other attribute name is matched against the object's named value arrays.
 */
public class XmlDataObject extends Entity {
    // Delegate attributes:
    private NamedArrays[]   valueArray;

    /**
     * Index of this object in the list it was read into.
     * Set while the list is read, so retrieved values should be considered volatile.
     */
    private int     index;

    // Transient attributes:
    private String  version;
    private String  comment;

    public XmlDataObject() {
        super(0);
    }

    /** Read in a list of XML elements, using the factory to append new instances
     * for each child element.
     * @param parser The parser to use.
     * @param factory The factory to use to generate a node.
     * @param root The name of the parent tag, if any.
     * @param expectedType The name of the child tag.
     * @param context An optional context parameter for reading the element.
     * @param startCapacity The starting capacity of the list to be returned.
     * @param readMod Read modifier flags:<br>
     *  1. 0x1 label.<br>
     *  2. 0x2 advance.<br>
     *  3. 0x4 start.<br>
     *  4. 0x8 attach.<br>
     */
    public static ObjectList readChildList(XmlPullParser parser,
                                         Supplier factory,
                                         String root, String expectedType,
                                         Object context,
                                         int startCapacity,
                                         int readMod) throws IOException, XmlPullParserException {
        // The list starts with startCapacity slots and grows by startCapacity each time it fills.
        ObjectList list = new ObjectList(startCapacity, startCapacity);
        XmlDataObject node;
        boolean usetag = BitUtils.hasAllBits(readMod, 0x1);
        boolean attach = BitUtils.hasAllBits(readMod, 0x8);
        boolean advance = BitUtils.hasAllBits(readMod, 0x2);

        // Read through each node until we're out of this tag:
        if (root != null) {
            // With a root tag, the next tag has to be that root's start tag, or require throws.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, root);
        } else if (BitUtils.hasAllBits(readMod, 0x4)) {
            // Scan for a new tag:
            do { } while(parser.nextTag() != XmlPullParser.START_TAG);
        }
        
        // Loops until the next tag is an end tag, either the root's end or the parent's end when
        // there is no root. Any other start tag among the children must be expectedType, or
        // require throws.
        while(parser.nextTag() != XmlPullParser.END_TAG) {
            parser.require(XmlPullParser.START_TAG, null, expectedType);
            node = (XmlDataObject)factory.get();
            
            // Attempt to read this node:
            node.readAttributes(parser, context);
            // The label is applied after all attributes are read, so attribute order in the
            // element does not matter here.
            if (usetag) node.applyLabel(); //Apply the label for this content entity:
            if (attach) node.attachTo(list);

            // Add the result:
            node.setIndex(list.size());
            list.add(node);
            // With the advance flag, each child has to be an empty element, because the next
            // event after its start tag has to be its own end tag; without it, readAttributes has
            // to leave the parser on the child's end tag.
            if (advance) parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, expectedType);
        }
        
        return list;
    }

    /**
     * Gets the index (in the delegate array) of the value array with the given name.
     * @param localeID The name to look up.
     * @return -1 if there is no such value array, or its index.
     */
    private int indexOf(String localeID) {
        // Returns -1 before setFieldCount has allocated the value arrays, so every extra attribute
        // is then rejected.
        return (valueArray == null ? -1 : LocaleLookup.indexOfLocale(valueArray, localeID, 0));
    }

    /**Returns the decimal value of a numeric suffix.
     * @param str The string from which to read the digits.
     * @param suffix The part of the string not to include in parsing.
     * @return The decimal value of the remaining digits, or throws an exception if invalid.
     * */
    public static int parseIndexSuffix(String str, String suffix) {
        // Only the suffix's length is used; its characters are not compared with the start of str.
        // For example ("field12", "field") yields 12. This throws NumberFormatException if the
        // rest is empty or non-numeric.
        int suffixLen   = suffix.length();
        return Integer.parseInt(str.substring(suffixLen));
    }

    /** Steps backward from the end of the specified string until it hits a non-digit,
     * revealing the prefix.
     * @param str The string from which to read the digits.
     * @return The part in front of the final decimal digits, or an empty string if there is none.
     */
    public static String stripTrailingDigits(String str) {
        // For example "abc123" stops at 'c' and returns "abc". "123" and "" both return "".
        int i   = str.length() - 1;
        while(i >= 0 && Character.isDigit(str.charAt(i))) i--;

        String end  = "";
        if (i >= 0) end  = str.substring(0, i + 1);
        return end;
    }

    @Override
    protected int defaultSize    ()          { return 2; }

    /** Parses a comma-separated flags value using the names and ids of the specified field's value array. */
    protected int parseValueAt(String str, int field) {
        // Throws NullPointerException if no NamedArrays was set at this field with setValueAt.
        NamedArrays namedAr = valueArray[field];
        return BitUtils.parseFlags(str, ',', namedAr.getNames(), namedAr.getIds());
    }

    /**
     * Sets the named array at the specified index.
     * @param id    The index of the array to set.
     * @param array The array of named IDs to add to this object.
     */
    protected void setValueAt(int id, NamedArrays array) {
        valueArray[id] = array;
    }

    /** Structure this object with the attributes found in a deserialized XML object.
     * @param parser    The parser being read.
     */
    public void readAttributes(XmlPullParser parser, Object context) throws IOException, XmlPullParserException {
        String name;
        int     attCount    = parser.getAttributeCount();
        for (int i = 0; i < attCount; i++) {
            name    = parser.getAttributeName(i);
            // The first unhandled attribute aborts the read. Attributes before it have already
            // been applied to this object.
            if (!(readAttribute(name, parser.getAttributeValue(i)))) {
                throw new IllegalArgumentException("XmlDataObject.read(): Invalid attribute in XML: " + name);
            }
        }
    }

    /**
     * Reads and handles common XML attributes.
     * Subclasses handle further attributes when this returns false.
     * @param name The name of the Attribute.
     * @param value The Attribute's value.
     * @return true if the attribute was handled.
     */
    protected boolean readAttribute(String name, String value) {
        // Named attributes are matched before the value arrays, so a value array called "type" or
        // "label" can never be reached through XML.
        if (name.equals("label")) setLanguage(value);
        else if (name.equals("intID")) setFlags(parseId(value));
        else if (name.equals("intIDNum")) setFlags(Integer.parseInt(value));
        else if (name.equals("type")) setKey(parseType(value));
        else if (name.equals("subType")) setValue(parseSubType(value));
        else if (name.compareTo("comment") == 0) comment    = value;
        else if (name.equals("version")) version = value;
        else{
            // Any name that is not a common attribute is treated as the name of a value array. Its
            // value is parsed as comma-separated flags.
            int fieldId = indexOf(name);
            if (fieldId != -1)  setBits(fieldId, parseValueAt(value, fieldId));
            else return false;
        }
        return true;
    }

    // =========================================================================
    // Abstracts
    // =========================================================================

    /**
     * Attaches this object to the specified collection.
     *
     * @param collection The collection to be attached to.
     */
    public void attachTo(ObjectList collection) {
    }

    /**
     * Returns the integer form of a type String.
     * @param str   The string to be parsed.
     */
    public int parseType(String str) {
        // Subclasses that accept a 'type' attribute have to override this; the base class rejects
        // every value.
        throw new IllegalArgumentException("XmlDataObject.parseType(): Invalid value: " + str);
    }

    /**
     * Returns the integer form of a ID String.
     * @param str   The string to be parsed.
     */
    public int parseId(String str) {
        return TagUtils.packString(str);
    }

    /**
     * Returns the integer form of a subType String.
     * @param str   The string to be parsed.
     */
    public int parseSubType(String str) {
        // The same applies to 'subType': the base class rejects every value.
        throw new IllegalArgumentException("XmlDataObject.parseSubType(): Invalid value: " + str);
    }

    public void setIndex(int index) {
        this.index  = index;
    }

    public final int getIndex() {
        return index;
    }

    public void setFieldCount(int valueArraySz) {
        // One flag word per value array.
        ensureCapacity(valueArraySz);
        // Replaces any earlier value arrays, so setValueAt calls must come after this.
        valueArray = new NamedArrays[valueArraySz];
    }

}
