/*
 * Static helpers for the resource bank. They map entry type ids to loader types, search the bank's
 * entry list by data or by name, and pass a bank to processors. They also turn a Storable into a
 * byte record and back. The record helpers get their bytes through a bank entry, loading it before
 * the read and saving it before releasing it.
 */
package com.b.e.resource;

import com.util.array.ObjectList;
import com.b.e.engine.AppScreen;
import com.app.log.Preconditions;
import com.app.core.util.BitMath;
import com.b.e.aa.uri.UriUtils;
import com.b.e.io.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ResourceUtil {
    /**
     * Sorts type ids into loader type 1 or 0: getResourceType(4) gives 1 and getResourceType(2)
     * gives 0. These are the two types AbstractResourceLoader supports.
     */
    public static int getResourceType(int poolIndex) {
        switch (poolIndex) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 13:
            case 14:
            case 15:
                return 1;

            default:
                return 0;
        }
    }

    public static int indexOfObject(ObjectList pending, Object obj) {
        int rem = pending.count();
        if (rem > 0) {
            Object[] items = pending.getItems();

            // Null slots are skipped without using up rem, so the search stops after count()
            // non-null entries. For example, with slots [A, null, B] and a count of 2, it checks
            // index 0, skips index 1 and checks index 2. The index returned is the slot index, the
            // same one getEntry uses.
            for (int idx = 0; rem > 0; idx++) {
                ResourceEntry pulled = (ResourceEntry) items[idx];

                if (pulled == null) continue;

                // Compares by identity, so equal but distinct data objects do not match.
                if (pulled.data == obj) return idx;
                rem--;
            }
        }

        return -1;
    }

    public static int indexOfResource(ObjectList pending, String name, int offset) {
        int rem = pending.count();
        if (rem > 0) {
            Object[] items = pending.getItems();

            for (int idx = 0; rem > 0; idx++) {
                ResourceEntry pulled = (ResourceEntry) items[idx];

                if (pulled == null) continue;

                // Same slot walk as indexOfObject, but matching the entry name with
                // UriUtils.matchesAt at the given offset.
                if (UriUtils.matchesAt(pulled.name, name, offset)) {
                    return idx;
                }
                rem--;
            }
        }

        return -1;
    }

    public static int parseResourceType(String value) {
        Preconditions.throwUnimplemented("ResourceUtil", "getResourceTypeFromString");
        return 0;
    }

    public final static void notifyProcessor(ResourceBank bank, ResourceProcessor processor) {
        if (processor != null) processor.process(bank);
    }

    public final static void notifyAll(ResourceBank bank, ObjectList list) {
        for (int i = 0, count = list.size(); i < count; i++) {
            Object obj = list.get(i);

            // Items that are not processors are skipped.
            if (obj instanceof ResourceProcessor) {
                ResourceProcessor processor = (ResourceProcessor) obj;
                processor.process(bank);
            }
        }
    }

    public final static void notifyAllWith(ResourceBank bank, ObjectList list, AppScreen caller) {
        for (int i = 0, count = list.size(); i < count; i++) {
            Object obj = list.get(i);

            // Only ResourceProcessorB items are called here, and through processWith rather than
            // process.
            if (obj instanceof ResourceProcessorB) {
                ResourceProcessorB processor = (ResourceProcessorB) obj;
                processor.processWith(bank, caller);
            }
        }
    }

    public final static void notifyOne(ResourceProcessorB processor, ResourceBank bank, AppScreen caller) {
        if (processor != null) processor.processWith(bank, caller);
    }

    public static boolean readRecord(Storable storable, int obfuscationType,
                                     String key, byte[] recordData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bais);

        boolean success = true;
        try {
            if (obfuscationType != 0) {
                int obs = dis.readInt();
                if (!BitMath.isZeroOrOne(obs)) {
                    Preconditions.throwIoException("ResourceUtil", "readRecord", "Invalid obfuscation type: " + obs);
                }

                // ByteArrayInputStream reads the given array directly rather than a copy, so
                // changing recordData in place after the header changes what readFrom sees. The
                // caller's array is left changed.
                BitMath.applyKey(recordData, 4, recordData.length - 4, obs, key);
            }

            storable.readFrom(dis);
        } catch (Exception err) {
            success = false;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (IOException err) {}
        }

        return success;
    }

    public static boolean readRecordFromBank(Storable storable, ResourceBank resources, String path,
                                             int resId, int obfuscationType, String key) {
        // Options 9 include flag 8, so the load is processed at once. fetchData then releases the
        // reference taken here.
        int res = resources.loadResource(path, resId, 9);
        byte[] data = (byte[]) resources.fetchData(res);
        return data != null ? readRecord(storable, obfuscationType, key, data) : false;
    }

    public static byte[] writeRecord(Storable storable, int obfuscationType, String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        byte[] data;
        try {
            if (obfuscationType != 0) {
                // The header is written plainly, and the key is applied from offset 4, so
                // readRecord can read the header before undoing the transform.
                dos.writeInt(obfuscationType);
            }

            storable.writeTo(dos);
            data = baos.toByteArray();

            if (obfuscationType != 0) {
                BitMath.xorRangeByKey(data, 4, data.length - 4, obfuscationType, key);
            }
        } catch (IOException err) {
            // Failing to write gives null rather than a partial record.
            data = null;
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (IOException err) {}
        }

        return data;
    }

    public static boolean writeRecordToBank(Storable storable, ResourceBank resources, String path, int resId, int obfuscation, String key) {
        boolean success = false;
        
        // Options 0 create or find the entry without flag 8, so nothing is loaded before the new
        // data is set.
        int res = resources.loadResource(path, resId, 0);

        if (res != -1) {            
            byte[] outData = writeRecord(storable, obfuscation, key);

            // Flags 10 are the ones shiftEntries uses when setting data; writeRecord may hand over
            // null here.
            resources.setEntryData(res, outData, 10);
            
            // The result is true once an index was found, whatever the outcome of the save started
            // above.
            resources.releaseEntry(res, true);

            success = true;
        }

        return success;
    }
}
