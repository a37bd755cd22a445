/*
 * Base loader for types 0 and 1, the only values ResourceUtil.getResourceType returns, with no
 * default extension.
 */
package com.b.e.resource;

public abstract class AbstractResourceLoader implements ResourceLoader {
    @Override
    public boolean supportsType(int type) {
        return type == 0 || type == 1;
    }

    @Override
    public String getDefaultName(int id) {
        return null;
    }

    @Override
    public void clear() {}
}
