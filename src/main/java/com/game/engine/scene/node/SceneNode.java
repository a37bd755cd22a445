/*
 * Holds one level entity as a flat table of attributes keyed by name. The parsing constructor
 * reads the start tag's attributes into a Hashtable, and the empty constructor starts blank for
 * setProperty. serialize writes the table back as an empty sentity element, and getShapeName reads
 * the shapeID attribute that SceneNodes.collectInto gathers.
 */
package com.game.engine.scene.node;

import com.app.core.pairs.NameResolver;
import com.app.engine.xml.pull.util.XmlUtils;
import com.b.e.xmlobject.XmlElement;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * One entity of a level, read from a "sentity" tag: the attributes as written, of which
 * "shapeID" names the shape the entity is drawn with.
 */
public class SceneNode extends XmlElement
{
    public static final String TAG = "sentity";

    private Hashtable attributes;

    /**
     * @param parser Positioned on the "sentity" start tag.
     * @param names The level's name table; attribute values are kept as written and resolved by
     *              the users of the entity.
     */
    public SceneNode(XmlPullParser parser, NameResolver names)
    {
        // The null check leaves attributes non-null after either constructor, so the accessors
        // need no null test.
        attributes = XmlUtils.readAttributesExcept(parser, new Hashtable(), null);
        if(attributes == null)
            attributes = new Hashtable();
    }

    /**
     * An entity with no attributes yet, filled through setProperty (ShapeEntry builds one from a
     * live node when a level is saved).
     */
    protected SceneNode()
    {
        attributes = new Hashtable();
    }

    /**
     * A null value removes the attribute.
     */
    public final void setProperty(String name, String value)
    {
        // Hashtable.put throws on a null value, so a null is turned into a removal instead.
        if(value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }

    protected final void writeAttributes(XmlSerializer serializer)
        throws IOException
    {
        XmlUtils.writeAttributes(serializer, null, attributes);
    }

    public final String getAttribute(String name)
    {
        return (String)attributes.get(name);
    }

    /**
     * The name of the shape this entity uses, or null.
     */
    public final String getShapeName()
    {
        return getAttribute("shapeID");
    }

    @Override
    protected Object createChild(XmlPullParser parser, String tag, Object context)
    {
        // An entity has no child elements of its own.
        return null;
    }

    @Override
    public void serialize(XmlSerializer serializer)
        throws IOException
    {
        // No children are written, matching createChild, which builds none when reading.
        serializer.startTag(null, TAG);
        XmlUtils.writeAttributes(serializer, null, attributes);
        serializer.endTag(null, TAG);
    }
}
