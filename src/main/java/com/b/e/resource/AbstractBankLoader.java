package com.b.e.resource;

import com.app.bits.FlagSet;

import java.io.IOException;

/**
 * This abstract loader hands loading and saving on to the bank's loader for the resource type of
 * the entry, like a bank of banks. Data can be transformed on the way in and out.
 */
public abstract class AbstractBankLoader extends FlagSet implements EntryListener, ResourceLoader {
    protected final ResourceBank bank;

    protected final String[] names;

    public AbstractBankLoader(ResourceBank targetBank, String[] names, int contentType) {
        bank = targetBank;
        this.names = names;
        getEntryData(contentType);
    }

    protected Object transformValue(int contentType, Object data) {
        return data;
    }

    protected Object transformEntryValue(Object data, ResourceEntry entry) {
        return data;
    }

    @Override
    public void load(ResourceEntry target) throws IOException {
        // Flag 1 enables loading through the bank; without it the entry gets an empty load event,
        // which marks it failed.
        if (hasAnyFlag(1)) {
            int type = ResourceUtil.getResourceType(target.getBasePath());

            ResourceLoader loader = bank.getLoader(type);

            // The listener is set before loading so the inner loader's events reach onEvent for
            // transforming.
            target.setListener(type, this);
            loader.load(target); // Will route to the listener above
        } else {
            target.handleEvent(0, null);
        }
    }

    @Override
    public void onEvent(ResourceEntry entry, int event, Object param) {
        switch (event) {
            case 0:
                Object eventData = null;

                // A null load result is passed on unchanged so the entry still fails.
                if (param != null) {
                    eventData = transformEntryValue(param, entry);
                }
                
                entry.handleEvent(0, eventData);
                break;

            case 2:
                entry.handleEvent(2, param);
                break;
        }
    }

    @Override
    public void save(ResourceEntry target, Object data) throws IOException {
        if (hasAnyFlag(2)) {
            int basePath = target.getBasePath();
            int resourceType = ResourceUtil.getResourceType(basePath);
            ResourceLoader loader = bank.getLoader(resourceType);

            // transformValue gets the resource type.
            data = transformValue(resourceType, data);

            target.setListener(resourceType, this);
            loader.save(target, data); // Will route to the listener above
        } else {
            target.handleEvent(2, Boolean.FALSE);
        }
    }

    public final String[] getNames(int id) {
        return names;
    }

    @Override
    public String getDefaultName(int id) {
        String[] names = getNames(id);
        // Throws if the names array is empty.
        return names != null ? names[0] : null;
    }

    @Override
    public void clear() {}
}
