package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.time.WatchDateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The M053 APPTMENT.BIN representation.
 */
public class M053AppointmentsFile extends BaseWatchSynchronizationFile {

    private static final String LOG_TAG = M053AppointmentsFile.class.getSimpleName();

    /**
     * The maximum number of appointment records.
     */
    public static final int MAX_APPOINTMENT_RECORDS = 50;

    /**
     * values() lists constants in declaration order, so reordering them changes what COMPILATION
     * is built from.
     */
    private enum FileField implements FieldContainer.FieldDef {

        // Number of appointment records.
        NUMBER_APPOINTMENTS(aSingleByteIntegerField(0x0000, MAX_APPOINTMENT_RECORDS)),

        // Appointment records.
        APPOINTMENT_RECORDS(aNestedRecord(AppointmentRecord.RecordField.COMPILATION, MAX_APPOINTMENT_RECORDS)),

        // Checksum for file.
        CHECKSUM(aSimpleChecksum(4)),;

        private final FieldContainer.Field _field;
        /**
         * Declared after the constants, so values() is complete when this static initializer runs.
         */
        private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        FileField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * Instantiates a new M053 appointments file.
     */
    public M053AppointmentsFile() {
        super(FileField.COMPILATION, null);
    }

    @Override
    public String getFileName() {
        return M053Files.M053_APPTS_FILENAME;
    }

    /**
     * Get the number of appointment records.
     *
     * @return the number of appointment records.
     */
    public int getNumberAppointments() {
        return readIntegerField(FileField.NUMBER_APPOINTMENTS, 0);
    }

    /**
     * Get the list of appointment records.
     *
     * @return the list of appointment records.
     */
    public List<AppointmentRecord> getAppointmentRecords() {

        List<AppointmentRecord> records = new ArrayList<>();
        // The stored count is clamped to 50, so a larger count byte never reads past the last
        // nested record slot.
        for (int i = 0; i < Math.min(getNumberAppointments(), MAX_APPOINTMENT_RECORDS); i++) {
            records.add(readContainedRecord(FileField.APPOINTMENT_RECORDS, i, new AppointmentRecord()));
        }
        return records;
    }

    /**
     * Set the appointment records.
     *
     * @param records the appointment records.
     */
    public void setAppointmentRecords(final List<AppointmentRecord> records) {
        // Records past the 50th are dropped without notice. An empty list writes a count of 0.
        int numRecs = Math.min(records.size(), MAX_APPOINTMENT_RECORDS);
        for (int i = 0; i < numRecs; i++) {
            // Slots at index numRecs and above are not cleared; they keep whatever record data was
            // there before.
            writeContainedRecord(records.get(i), FileField.APPOINTMENT_RECORDS, i);
        }
        // The count is written only after the records and reflects how many were actually written.
        writeIntegerField(FileField.NUMBER_APPOINTMENTS, 0, numRecs);
    }

    /**
     * The M053 APPTMENT.BIN record representation.
     */
    public static class AppointmentRecord extends ByteFieldRecord {

        /**
         * Instantiates a new appointment record.
         */
        public AppointmentRecord() {
            super(RecordField.COMPILATION);
        }

        /**
         * Gets the alert minutes.
         *
         * @return the alert minutes.
         */
        public int getAlertMinutes() {
            return readIntegerField(RecordField.ALERT_MINUTES, 0);
        }

        /**
         * Sets the alert minutes.
         *
         * @param min the new alert minutes.
         */
        public void setAlertMinutes(final int min) {
            writeIntegerField(RecordField.ALERT_MINUTES, 0, min);
        }

        /**
         * Gets the appointment date time.
         *
         * @return the date time.
         */
        public WatchDateTime getDateTime() {
            // The record has no seconds field, so the seconds are always 0.
            return WatchDateTime.createInstance(
                    readIntegerField(RecordField.YEAR, 0),
                    readIntegerField(RecordField.MONTH, 0),
                    readIntegerField(RecordField.DAY, 0),
                    readIntegerField(RecordField.HOUR, 0),
                    readIntegerField(RecordField.MINUTE, 0),
                    0
            );
        }

        /**
         * Set the appointment date time.
         *
         * @param dateTime the date time to set.
         */
        public void setDateTime(final WatchDateTime dateTime) {
            // Seconds from dateTime are not stored. Reading the record back gives seconds of 0.
            writeIntegerField(RecordField.YEAR, 0, dateTime.getYear());
            writeIntegerField(RecordField.MONTH, 0, dateTime.getMonth());
            writeIntegerField(RecordField.DAY, 0, dateTime.getDay());
            writeIntegerField(RecordField.HOUR, 0, dateTime.getHours());
            writeIntegerField(RecordField.MINUTE, 0, dateTime.getMinutes());
        }

        @Override
        public String toString() {
            return "AppointmentRecord{" +
                    "time=" + getDateTime().toString() +
                    ", alert=" + getAlertMinutes() +
                    "}";
        }

        /**
         * The Enum RecordField.
         */
        public enum RecordField implements FieldContainer.FieldDef {

            /**
             * The order here is passed to COMPILATION through values(), the same as for the
             * file-level fields.
             */
            MINUTE(aSingleByteIntegerField(0, 59)),
            HOUR(aSingleByteIntegerField(0, 23)),
            DAY(aSingleByteIntegerField(1, 31)),
            MONTH(aSingleByteIntegerField(1, 12)),
            YEAR(aSingleByteYearField(2000)),
            /**
             * Alert lead time, bounded from 0 to 120.
             */
            ALERT_MINUTES(aSingleByteIntegerField(0,120)),;

            private final FieldContainer.Field _field;
            private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());


            RecordField(final FieldContainer.Field field) {
                _field = field;
            }

            @Override
            public FieldContainer.Field field() {
                return _field;
            }
        }
    }
}
