package com.b.e.resource;

import com.b.e.aa.uri.UriUtils;
import com.b.e.social.ChangeListener;
import com.b.e.social.CloudIdCodec;
import com.b.e.social.CloudListener;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This is an abstract loader that handles the bulk of the work when it comes to using a cloud or any
 * extra storage.
 *
 */
public abstract class CloudResourceLoader extends AbstractResourceLoader implements ChangeListener {
    private CloudListener cloudStore;
    private Hashtable cachedEntries = new Hashtable(16);

    @Override
    public void load(ResourceEntry entry) throws IOException {
        if (cloudStore != null) {
            String resourceName = entry.updateAll();

            // A name without a scheme is not a cloud entry.
            if ("cloud".equals(UriUtils.getScheme(resourceName))) {
                String pageId = CloudIdCodec.decodePageId(resourceName);
                if (pageId != null) {
                    // The entry is cached before the check and removed again if the store does not
                    // support the page.
                    cachedEntries.put(pageId, entry);
                    if (!cloudStore.isSupported(pageId)) {
                        cachedEntries.remove(pageId);
                    }
                }
            }
        }
    }

    @Override
    public void save(ResourceEntry entry, Object data) throws IOException {
        boolean success = false;

        if (cloudStore != null) {
            String resourceName = entry.updateAll();

            if ("cloud".equals(UriUtils.getScheme(resourceName))) {
                String pageId = CloudIdCodec.decodePageId(resourceName);
                if (pageId != null) {
                    // data must be a byte array for cloud entries.
                    success = cloudStore.validateData(pageId, (byte[]) data);
                }
            }
        }

        // The result is always reported, FALSE when there is no store, scheme or page id.
        entry.handleEvent(2, success ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * @param process Non-null parameter should initialize this util to make use of a cloud-based storage.
     */
    public void setCloudStore(CloudListener process) {
        cloudStore = process;
        if (process != null) process.setListener(this);
    }
}
