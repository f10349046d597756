/*
 * Keeps one byte array per record store. load opens the store without creating it and returns
 * record 1; save creates the store if needed and adds or replaces that record. Every RMS failure
 * is swallowed, so a failed save goes unreported.
 */
import javax.microedition.rms.RecordStore;

/**
 * Save data in the phone's record stores, one record per store name ("jack.sav", "jack.cfg").
 * Neither method throws.
 */
class Storage {

    /**
     * The saved bytes, or null when there are none.
     */
    static byte[] load(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static void save(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // The first record added to a store gets id 1, so adding once and overwriting
                // afterwards keeps getRecord(1) in load valid.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
