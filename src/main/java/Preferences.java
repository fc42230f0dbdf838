/*
 * Loads every record of the named RecordStore into an in-memory Hashtable when constructed,
 * answers get and put from that table only, and writes the table back on save. save first deletes
 * every record and then adds one record per pair. Each record is two writeUTF strings, key then
 * value, so a string longer than 65535 UTF bytes makes save fail with a RecordStoreException. The
 * store is opened and closed inside each call and never held open between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key/value settings kept in a RecordStore, one record for each pair.
 */
public class Preferences {

    private String mRecordStoreName;
    private Hashtable mHashtable = new Hashtable();

    public Preferences(String recordStoreName) throws RecordStoreException {
        mRecordStoreName = recordStoreName;
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
                // If two records carry the same key, the one enumerated last wins.
                mHashtable.put(in.readUTF(), in.readUTF());
            }
            re.destroy();
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            rs.closeRecordStore();
        }
    }

    public String get(String key) {
        return (String) mHashtable.get(key);
    }

    public void put(String key, String value) {
        // Hashtable refuses null values, so a null value removes the key instead, and the next
        // save drops its record.
        if (value == null) {
            mHashtable.remove(key);
        } else {
            mHashtable.put(key, value);
        }
    }

    public void save() throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(mRecordStoreName, true);
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                // The enumeration was built before these deletes and is not kept updated, so it
                // still walks the old record ids.
                rs.deleteRecord(re.nextRecordId());
            }
            re.destroy();
            Enumeration keys = mHashtable.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(key);
                out.writeUTF((String) mHashtable.get(key));
                byte[] record = bytes.toByteArray();
                // A failure part way through leaves the store holding only the pairs already
                // added. The table still holds them all, so a later save writes everything again.
                rs.addRecord(record, 0, record.length);
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            rs.closeRecordStore();
        }
    }
}
