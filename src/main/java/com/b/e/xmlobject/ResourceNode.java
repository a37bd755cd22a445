package com.b.e.xmlobject;

import com.b.e.resource.ResourceUtil;
import com.core.util.Supplier;

/**
 * Data object for a resource specified in an XML file.
 * In addition to the common {@link XmlDataObject} attributes, a ResourceNode reads:
 * <ul>
 * <li>A path, as specified in the 'path' attribute</li>
 * <li>A resource type, as specified in the 'resourceType' attribute</li>
 * </ul>
 */
public class ResourceNode extends XmlDataObject {
    // Attributes:
    private String          path;
    /**
     * Holds whatever ResourceUtil.parseResourceType returns for the 'resourceType' attribute; it
     * stays 0 when the attribute is absent.
     */
    private int             resourceType;

    // Convenience factory for deserialization:
    private static final Supplier factory = new ResourceNodeFactory();

    /** Default empty constructor. */
    public ResourceNode() {
    }

    /** Sets the resource node path.
     * @param path Path to the ResourceNode. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Gets the resource node path. */
    public final String getPath() {
        return path;
    }

    /**
     * Sets the path or resource type field from an XML attribute.
     *
     * @param name The name of the attribute to be read.
     * @param value The value of the attribute to be read.
     */
    @Override
    protected boolean readAttribute (String name, String value) {
        // The base class gets the first chance at every attribute; only names it rejects are tried
        // against path and resourceType.
        boolean result = super.readAttribute(name, value);
        if (!result) {
            if      (name.compareTo("path") == 0)         setPath(value);
            else if (name.compareTo("resourceType") == 0) resourceType = ResourceUtil.parseResourceType(value);
            else {
                // An unknown name returns false, so readAttributes raises IllegalArgumentException
                // for it.
                return result;
            }
            result = true;
        }
        
        return result;
    }
}
