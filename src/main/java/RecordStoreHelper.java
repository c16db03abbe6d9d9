/*
 * Stores one byte array as record 1 of a named RMS store, plus a string-array format built on top
 * of it: an int count followed by each string in UTF form. Every error is swallowed, so writes can
 * fail silently and reads return null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {

    private String recordName;

    public RecordStoreHelper(String recordName) {
        this.recordName = recordName;
    }

    public final void writeStrings(String[] items) {
        try {
            ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(memoryStream);
            // The leading count lets readStrings size its array before reading the strings.
            dataStream.writeInt(items.length);
            for (int i = 0; i < items.length; i++) {
                dataStream.writeUTF(items[i]);
            }
            writeRecord(memoryStream.toByteArray());
            memoryStream.close();
        } catch (Exception e) {
        }
    }

    public final String[] readStrings() {
        try {
            // A missing record makes readRecord return null, so this constructor throws and the
            // method returns null.
            ByteArrayInputStream memoryStream = new ByteArrayInputStream(readRecord());
            DataInputStream dataStream = new DataInputStream(memoryStream);
            String[] strings = new String[dataStream.readInt()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dataStream.readUTF();
            }
            memoryStream.close();
            return strings;
        } catch (Exception ex) {
            return null;
        }
    }

    public final void writeRecord(byte[] array) {
        try {
            // No array means nothing to keep, so the store goes and a later read returns null.
            if (array == null) {
                RecordStore.deleteRecordStore(recordName);
                return;
            }
            // Passing true creates the store on first write.
            RecordStore store = RecordStore.openRecordStore(recordName, true);
            if (store.getNumRecords() == 0) {
                // The first record added to a new store gets ID 1, which every later write
                // overwrites and every read fetches.
                store.addRecord(array, 0, array.length);
            } else {
                store.setRecord(1, array, 0, array.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final byte[] readRecord() {
        byte[] buffer = null;
        try {
            // Passing false means a missing store throws instead of being created, leaving buffer
            // null.
            RecordStore store = RecordStore.openRecordStore(recordName, false);
            if (store != null) {
                buffer = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return buffer;
    }

}
