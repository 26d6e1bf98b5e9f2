/*
 * Stores the array as a count followed by each value, all written as DataOutputStream ints, in
 * record 1 of the store, which is the id that MIDP gives the first record added. open replaces the
 * copy in memory, and the slot reads and writes touch only that copy. close serializes the copy
 * and overwrites record 1, or adds it when the store is empty. Errors in either step are printed
 * and dropped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * An int array kept as the one record of a named record store. open() reads it into memory,
 * read and write work on that copy, and close() writes the copy back.
 */
public final class RankingStore {
    private String name;
    private int[] values;

    public RankingStore(String name) {
        this.name = name;
    }

    public final void open() {
        // Cleared first, so a store with no record, or an open that fails before the record is
        // read, leaves read() returning null and the slot methods with no array until write(int[])
        // supplies one.
        values = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e + " open " + name);
        }
    }

    /**
     * The values held, or null when the store has none.
     */
    public final int[] read() {
        return values;
    }

    public final int read(int slot) {
        return values[slot];
    }

    public final void write(int[] newValues) {
        values = newValues;
    }

    public final void write(int slot, int value) {
        values[slot] = value;
    }

    public final void close() {
        // With nothing loaded or written, close leaves the store as it was.
        if (values == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e + " close " + name);
        }
    }
}
