/*
 * Bank loader for type 11, with property name recstr, that frames each byte payload.
 * transformValue puts a fresh header block and then the payload into a ByteArrayStore and
 * serializes it, and transformEntryValue reads entry 1 back out. Both directions depend on this
 * two-entry layout, with the header at 0 and the payload at 1.
 */
package com.game.core.resource.loader;

import com.app.core.util.ByteArrayStore;
import com.app.log.Preconditions;
import com.b.e.resource.AbstractBankLoader;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordStringLoader extends AbstractBankLoader {

    private static final String[] propertyNames = { "recstr" };

    public RecordStringLoader(ResourceBank bank) {
        super(bank, propertyNames, 3);
    }

    // Header: an empty string, a zero int and the current time.
    private byte[] createHeader() {
        byte[] headerBlock = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeUTF("");
            dos.writeInt(0);
            dos.writeLong(System.currentTimeMillis());
            // DataOutputStream does not buffer, so every written byte is already in os when
            // toByteArray runs before close.
            headerBlock = os.toByteArray();
            dos.close();
            os.close();
        } catch (IOException e) {
            // On an IOException the failure is logged and null is returned.
            Preconditions.logException("PersistentDataLoader", "createHeaderBlock", e);
        }
        return headerBlock;
    }

    @Override
    protected Object transformValue(int type, Object value) {
        byte[] data = (byte[]) value;
        byte[] headerBlock = createHeader();
        ByteArrayStore s = new ByteArrayStore();
        s.addBytes(headerBlock);
        s.addBytes(data);
        return s.serialize();
    }

    // Returns the payload stored after the header block.
    @Override
    protected Object transformEntryValue(Object value, ResourceEntry entry) {
        byte[] data = (byte[]) value;
        if (data != null) {
            ByteArrayStore s = new ByteArrayStore(data);
            // Null data, or a store with fewer than two entries, yields null rather than an error.
            if (s.size() > 1) {
                return s.getBytes(1);
            }
        }
        return null;
    }

    @Override
    public boolean supportsType(int type) {
        return type == 11;
    }

}
