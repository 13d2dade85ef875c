/*
 * Decodes a watch sleep summary file into SleepSummaryRecord objects. The byte layout comes from
 * FileField: a record count, a next-record index, three padding bytes, the nested summary records
 * and a 4-byte checksum. getSummaryRecords reads the count, then walks that many nested records. A
 * record whose status bit and calendar fields are all present becomes a timed record. Any other
 * record becomes an error record, and only when the caller asks for them.
 */
package com.belretec.activity.comm.m372.files;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.utility.lang.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class M372SleepSummaryFile extends BaseWatchSynchronizationFile {
    private static final String LOG_TAG = M372SleepSummaryFile.class.getSimpleName();

    /**
     * Only the low bit of VALIDITY_STATUS is tested, so a record is decoded only when (status & 1)
     * == 1.
     */
    private static final int VALID_FLAG = 0x01;
    /**
     * The three error codes are kept distinct so that isInvalidData can treat a missing start or
     * end field (2, 3) as invalid data, but a cleared status bit (1) not.
     */
    public static final int SUMMARY_RECORD_ERROR_BAD_STATUS = 0x01;
    public static final int SUMMARY_RECORD_ERROR_BAD_START_TIME = 0x02;
    public static final int SUMMARY_RECORD_ERROR_BAD_END_TIME = 0x03;

    public M372SleepSummaryFile() {
        // The base class reads fields through FileField.COMPILATION, so the layout declared below
        // decides every offset read in this file.
        super(FileField.COMPILATION, PCCFileCategory.SLEEP);
    }

    @SuppressWarnings("WeakerAccess")
    public static class SleepSummaryRecord{
        private final long _startTime;
        private final long _endTime;
        private final long _duration;
        private final int _sleepOffset;
        private final int _status;
        private final int _recordNumber;
        private final int _errorCode;
        private final byte[] _recordData;

        /**
         * This constructor is used for decoded records, so the error code is 0 and there are no
         * raw bytes; getErrorMessage then returns null.
         */
        protected SleepSummaryRecord(int recordNumber, long startTime, long endTime, long duration, int sleepOffset, int status) {
            _sleepOffset = sleepOffset;
            _startTime = startTime;
            _endTime = endTime;
            _duration = duration;
            _status = status;
            _errorCode = 0;
            _recordNumber = recordNumber;
            _recordData = null;
        }

        /**
         * This constructor is used for error records: every time field is zero, and the raw record
         * bytes are kept only for getErrorMessage.
         */
        protected SleepSummaryRecord(int recordNumber, int errorCode, byte[] recordData) {
            _sleepOffset = 0;
            _startTime = 0;
            _endTime = 0;
            _duration = 0;
            _status = 0;
            _recordNumber = recordNumber;
            _errorCode = errorCode;
            _recordData = recordData;
        }

        public long getStartTime() {
            return _startTime;
        }

        public long getEndTime() {
            return _endTime;
        }

        public long getDuration() {
            return _duration;
        }

        public int getSleepOffset(){
            return _sleepOffset;
        }

        public int getStatus(){
            return _status;
        }

        public boolean isValid(){
            // Error records fail here through their error code. Decoded records from
            // getSummaryRecords always have a status with bit 0 set, so they always pass.
            return (_errorCode == 0) && (_status != 0);
        }

        public int getErrorCode() {
            return _errorCode;
        }

        public boolean isInvalidData() {
            // For example, code 1 gives false, while codes 2 and 3 give true.
            return (_errorCode > 0) && (_errorCode != SUMMARY_RECORD_ERROR_BAD_STATUS);
        }

        @Nullable
        public String getErrorMessage() {
            // For record 4 with a bad end time, this gives "error=3 rec=4 data=" followed by the
            // hex dump of the raw bytes.
            return _errorCode == 0 ? null
                    : "error=" + _errorCode + " rec=" + _recordNumber + " data=" + StringUtilities.asDebugHex(_recordData);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            return "SleepSummaryRecord{" +
                    "_startTime=" + TimeUtilities.toAbsoluteTimeString(_startTime) +
                    ", _endTime=" + TimeUtilities.toAbsoluteTimeString(_endTime) +
                    ", _duration=" + String.format("%.2f hr", (double) _duration / 3600000) +
                    ", _sleepOffset=" + _sleepOffset +
                    ", _status=" + _status +
                    ", _errorCode=" + _errorCode +
                    '}';
        }
    }

    /**
     * Returns records in index order. Each of the first MAX_RECORD_NUMBER nested records becomes
     * one entry. When includeErrorRecords is false, failed records are dropped, so the list can be
     * shorter than the count.
     */
    public List<SleepSummaryRecord> getSummaryRecords(TimeZone timeZone, Locale fixupLocale, boolean includeErrorRecords) {
        // This is a single byte from 0 to 255; a count of 0 gives an empty list.
        int numRecs = readIntegerField(FileField.MAX_RECORD_NUMBER, 0);
        List<SleepSummaryRecord> list = new ArrayList<>();
        for (int i = 0; i < numRecs; i++) {
            ByteFieldRecord summaryRec = readContainedRecord(FileField.SUMMARY_RECORDS,i);
            // The null check guards against a status field that reads as null; such a record takes
            // the bad-status branch.
            Integer status = summaryRec.readIntegerField(SummaryRecordField.VALIDITY_STATUS,0);
            if (        (status!=null) && (status & VALID_FLAG) == VALID_FLAG ) {
                // If these fields aren't null, we probably have a valid summary record.
                if (!summaryRec.isNull(SummaryRecordField.START_YEAR, 0)
                        && !summaryRec.isNull(SummaryRecordField.START_MONTH, 0)
                        && !summaryRec.isNull(SummaryRecordField.START_DAY, 0)
                        && !summaryRec.isNull(SummaryRecordField.START_HOUR, 0)
                        && !summaryRec.isNull(SummaryRecordField.START_MINUTE, 0)
                        ) {
                    // Got reasonably valid start values.
                    long startTime = TimeUtilities.constructTime(
                            summaryRec.readIntegerField(SummaryRecordField.START_YEAR, 0),
                            summaryRec.readIntegerField(SummaryRecordField.START_MONTH, 0),
                            summaryRec.readIntegerField(SummaryRecordField.START_DAY, 0),
                            summaryRec.readIntegerField(SummaryRecordField.START_HOUR, 0),
                            summaryRec.readIntegerField(SummaryRecordField.START_MINUTE, 0),
                            0,
                            timeZone,
                            fixupLocale );
                    // Now look for the end time values.
                    if (!summaryRec.isNull(SummaryRecordField.END_YEAR, 0)
                            && !summaryRec.isNull(SummaryRecordField.END_MONTH, 0)
                            && !summaryRec.isNull(SummaryRecordField.END_DAY, 0)
                            && !summaryRec.isNull(SummaryRecordField.END_HOUR, 0)
                            && !summaryRec.isNull(SummaryRecordField.END_MINUTE, 0)
                            ) {
                        // The fixed timezone for the end time is based on the start time.
                        TimeZone startingTZ = TimeUtilities.getFixedTimeZone(timeZone,startTime);
                        long endTime = TimeUtilities.constructTime(
                                summaryRec.readIntegerField(SummaryRecordField.END_YEAR, 0),
                                summaryRec.readIntegerField(SummaryRecordField.END_MONTH, 0),
                                summaryRec.readIntegerField(SummaryRecordField.END_DAY, 0),
                                summaryRec.readIntegerField(SummaryRecordField.END_HOUR, 0),
                                summaryRec.readIntegerField(SummaryRecordField.END_MINUTE, 0),
                                0,
                                startingTZ,
                                fixupLocale);
                        // The sleep offset (0 to 120) is copied unchanged; it is not used to
                        // derive either time.
                        int sleepOffset = summaryRec.readIntegerField(SummaryRecordField.SLEEP_OFFSET, 0);
                        // The stored duration is in minutes and is converted to milliseconds; for
                        // example, 450 min * 60 * 1000 = 27000000. It is read from its own field,
                        // not computed from endTime - startTime.
                        int duration = summaryRec.readIntegerField(SummaryRecordField.DURATION,0) * 60 * 1000;
                        // The loop index i becomes the record number, which error messages report.
                        list.add(new SleepSummaryRecord(i,startTime, endTime, duration, sleepOffset, status));
                    } else {
                        if (includeErrorRecords) {
                            list.add(createErrorRecord(summaryRec, i, SUMMARY_RECORD_ERROR_BAD_END_TIME));
                        }
                    }
                } else {
                    if (includeErrorRecords) {
                        list.add(createErrorRecord(summaryRec, i, SUMMARY_RECORD_ERROR_BAD_START_TIME));
                    }
                }
            } else {
                if (includeErrorRecords) {
                    // A record is tested for status first, then start fields, then end fields, and
                    // only the first failure is reported.
                    list.add(createErrorRecord(summaryRec, i, SUMMARY_RECORD_ERROR_BAD_STATUS));
                }
            }
        }
        return list;
    }

    
    /**
     * The raw bytes of the failed record are carried along for debugging output.
     */
    private SleepSummaryRecord createErrorRecord(ByteFieldRecord record, int recordNumber, int error) {
        return new SleepSummaryRecord(recordNumber,error,record.getData());
    }

    /**
     * The constants are compiled in declaration order, so adding or reordering them shifts every
     * later byte offset, the checksum included.
     */
    public enum FileField implements FieldContainer.FieldDef {
        MAX_RECORD_NUMBER(aSingleByteIntegerField(0, 255)),
        NEXT_RECORD_INDEX(aSingleByteIntegerField(0, 255)),
        RESERVED(aPaddingField(3)),
        SUMMARY_RECORDS(aNestedRecord(SummaryRecordField.COMPILATION, 40)),
        CHECKSUM(aSimpleChecksum(4));

        private final Field _field;

        FileField(Field f) {
            _field = f;
        }

        public Field field() {
            return _field;
        }

        public static final FieldCompilation COMPILATION = new FieldCompilation(values());
    }

    /**
     * The bytes are in declaration order. Note that the start block runs day, month, year, minute,
     * hour, while the end block runs hour, minute, day, month, year.
     */
    public enum SummaryRecordField implements FieldContainer.FieldDef {

        START_DAY(aSingleByteIntegerField(1, 31)),
        START_MONTH(aSingleByteIntegerField(1, 12)),
        START_YEAR(aSingleByteYearField(1900)),
        START_MINUTE(aSingleByteIntegerField(0, 59)),
        START_HOUR(aSingleByteIntegerField(0, 23)),
        END_HOUR(aSingleByteIntegerField(0, 23)),
        END_MINUTE(aSingleByteIntegerField(0, 59)),
        END_DAY(aSingleByteIntegerField(1, 31)),
        END_MONTH(aSingleByteIntegerField(1, 12)),
        END_YEAR(aSingleByteYearField(1900)),
        SLEEP_OFFSET(aSingleByteIntegerField(0, 120)),
        /**
         * This is the only two-byte field; it holds minutes from 0 to 65535.
         */
        DURATION(aTwoByteNonnullIntegerField(0, 0xFFFF)),
        VALIDITY_STATUS(aSingleByteIntegerField(0, 1));

        private final Field _field;

        SummaryRecordField(Field f) {
            _field = f;
        }

        /**
         * COMPILATION is built from values(), so it is used as the nested record layout by
         * FileField.SUMMARY_RECORDS.
         */
        public static final FieldCompilation COMPILATION = new FieldCompilation(values());

        public Field field() {
            return _field;
        }
    }
}
