/*
 * Reads the index of actigraphy days kept on the watch: up to eight key records, each a date plus
 * a status byte, and the index of the record currently in use. KeyRecordField describes one nested
 * record, and FileField places eight of them after a header. getKeyRecords walks the records and
 * converts each date to midnight in the given zone. It wraps each result in a KeyFileRecord, or
 * adds null when the date is incomplete.
 */
package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.time.TimeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class M372ActigraphyKeyFile extends BaseWatchSynchronizationFile {
    public static enum KeyRecordField implements FieldContainer.FieldDef {
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        YEAR(aSingleByteYearField(1900)),
        STATUS(aSingleByteIntegerField(0, 7));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        @Override
        public FieldContainer.Field field() {
            return _field;
        }

        private KeyRecordField(FieldContainer.Field f) {
            _field = f;
        }
    }

    /**
     * Size of the KEY_RECORDS array; getKeyRecords also caps the header's record count at this
     * value.
     */
    private static final int MAX_NUM_KEY_RECORDS = 8;
    /**
     * Bit 1 of a record's STATUS marks it invalid, the same bit value the data file uses for its
     * day status.
     */
    private static final byte RECORD_INVALID_FLAG = 1;

    public static enum FileField implements FieldContainer.FieldDef {
        MAX_NUM_FILES(aSingleByteIntegerField(0, 255)),
        ACTIGRAPHY_FILE_NAME_INDEX(aSingleByteIntegerField(0, 7)),
        RESERVED(aPaddingField(3)),
        KEY_RECORDS(aNestedRecord(KeyRecordField.COMPILATION, MAX_NUM_KEY_RECORDS)),
        CHECKSUM(aSimpleChecksum(4));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        @Override
        public FieldContainer.Field field() {
            return _field;
        }

        private FileField(FieldContainer.Field f) {
            _field = f;
        }
    }

    /**
     * One entry from the key file: fileNum is the record's position, time is its date at midnight,
     * and current tells whether it matches ACTIGRAPHY_FILE_NAME_INDEX.
     */
    public static class KeyFileRecord {
        private final int _fileNum;
        private final long _time;
        private final int _status;
        private final boolean _current;

        protected KeyFileRecord(int fileNum, long time, int status, boolean current) {
            _fileNum = fileNum;
            _time = time;
            _status = status;
            _current = current;
        }

        public int getFileNum() {
            return _fileNum;
        }

        public long getTime() {
            return _time;
        }

        public int getStatus() {
            return _status;
        }

        public boolean isCurrent() {
            return _current;
        }

        public boolean isValid() {
            return (_status & RECORD_INVALID_FLAG) == 0;
        }

        @Override
        public String toString() {
            return "KeyFileRecord{" +
                    "_fileNum=" + _fileNum +
                    "_time=" + TimeUtilities.toAbsoluteTimeString(_time) +
                    ", _status=" + _status +
                    ", _current=" + _current +
                    '}';
        }
    }

    public M372ActigraphyKeyFile() {
        super(FileField.COMPILATION, PCCFileCategory.SLEEP);
    }

    public List<KeyFileRecord> getKeyRecords(TimeZone tz, Locale locale) {
        // MAX_NUM_FILES may hold up to 255, but only eight records exist. A value of 255 reads
        // just eight records; a value of 3 reads three.
        int numRecs = Math.min(MAX_NUM_KEY_RECORDS, readIntegerField(FileField.MAX_NUM_FILES, 0));
        int current = readIntegerField(FileField.ACTIGRAPHY_FILE_NAME_INDEX, 0);
        List<KeyFileRecord> list = new ArrayList<>();
        for (int i = 0; i < numRecs; ++i) {
            ByteFieldRecord keyRec = readContainedRecord(FileField.KEY_RECORDS, i);
            Integer year = keyRec.readIntegerField(KeyRecordField.YEAR, 0);
            Integer month = keyRec.readIntegerField(KeyRecordField.MONTH, 0);
            Integer day = keyRec.readIntegerField(KeyRecordField.DAY, 0);
            // An incomplete date adds null instead of skipping, so list position i always matches
            // record i and its getFileNum.
            if (year != null && month != null && day != null) {
                long time = TimeUtilities.constructTime(year, month, day, 0, 0, 0, tz, locale);
                // A null status is passed on as 0, which isValid treats as valid.
                Integer status = keyRec.readIntegerField(KeyRecordField.STATUS, 0);
                list.add(new KeyFileRecord(i, time, (status != null) ? status.intValue() : 0, i == current));
            } else {
                list.add(null);
            }
        }
        return list;
    }
}
