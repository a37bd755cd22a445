/*
 * Builds an XML entity node from scene node data. The constructor stores the type and subtype
 * names resolved through NameResolver, the z order, the transform and the pick box as string
 * attributes, and put and setFlag add more. serialize writes a plain node when no children are
 * set. Otherwise it writes the start tag and attributes itself, then the child entries, then the
 * end tag.
 */
package com.b.e.scene.shape;

import com.app.core.pairs.NameResolver;
import com.b.e.props.PropertyWriter;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.scene.node.SceneNode;
import com.util.array.ObjectList;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * A level entity record built from a live scene node when a level is saved (SceneLevel): its type
 * and subtype by name, z order, local transform and pick box as attributes, and, for a group, the
 * entries of its children written inside it. Nodes add their own properties through
 * SceneNode.writeProperties(PropertyWriter).
 */
public class ShapeEntry extends SceneNode implements PropertyWriter {
    private ShapeEntry[] children;

    public ShapeEntry(NameResolver names, int type, int subtype, int zOrder, Snapshot transform, BoundingBox pickBox) {
        setProperty("type", names.nameOf(type));
        setProperty("subtype", names.nameIn(type, subtype));
        setProperty("z", Integer.toString(zOrder));
        // A null transform or pick box leaves that attribute out entirely.
        if (transform != null)
            setProperty("transform", transform.toString());
        if (pickBox != null)
            setProperty("bounds", pickBox.minX + "," + pickBox.minY + "," + pickBox.maxX + "," + pickBox.maxY);
    }

    /** Node flag 65536, kept as the "flag" attribute. */
    public void setFlag(boolean on) {
        setProperty("flag", on ? "true" : "false");
    }

    public void put(String key, Object value) {
        // Any object is stored through its toString; null is passed to setProperty as is, without
        // calling toString.
        setProperty(key, value == null ? null : value.toString());
    }

    public Object get(String key) {
        return getAttribute(key);
    }

    public void setChildren(ShapeEntry[] entries) {
        children = entries;
    }

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        // With no children set, the inherited serialize is used unchanged; an empty array still
        // takes the branch below and writes an element with no children.
        if (children == null) {
            super.serialize(serializer);
            return;
        }
        serializer.startTag(null, TAG);
        writeAttributes(serializer);
        // The array is copied into an ObjectList in order because serializeChildren takes that
        // type.
        ObjectList list = new ObjectList(children.length);
        for (int i = 0; i < children.length; i++)
            list.add(children[i]);
        serializeChildren(serializer, list);
        serializer.endTag(null, TAG);
    }
}
