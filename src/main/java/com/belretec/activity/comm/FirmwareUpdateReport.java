/*
 * Records the outcome of one firmware update run as a value object built through the nested
 * Builder. A caller sets the start and end times, the device info and battery voltage at the
 * start, the reboot and completion flags, a status text and the firmware versions, adds each
 * uploaded file name, and then calls build(). The private constructor copies each builder field
 * once, so later setter calls leave a built report unchanged, except for the uploaded-file list,
 * which is shared by reference. Only the two firmware version strings can still change after
 * build, through overrideFirmwareVersion.
 */
package com.belretec.activity.comm;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateReport {

    private static final String LOG_TAG =
            FirmwareUpdateReport.class.getSimpleName();

    private final long _startTime;

    private final long _endTime;

    private final CommonDeviceInfo _startingInfo;

    private final boolean _neededUpdatesCompleted;
    private final boolean _watchRebooted;

    private final String _status;

    /**
     * This is the same list object the builder filled, and getFilesUploaded hands it out directly,
     * so a change made through either path shows in this report.
     */
    private final List<String> _filesUploaded;

    private final double _startingBatteryVoltage;

    /**
     * Not final because overrideFirmwareVersion may replace it after build, and the same holds for
     * the final version below.
     */
    private String _startingFirmwareVersion;

    private String _finalFirmwareVersion;

    public long getStartTime() {
        return _startTime;
    }

    public long getEndTime() {
        return _endTime;
    }

    /**
     * A plain difference of the two stamps; if the end time was never set (the builder default is
     * 0), the result is negative.
     */
    public long getDuration() {
        return _endTime - _startTime;
    }

    /**
     * Dividing by 60000 treats the stamps as milliseconds: a start of 0 and an end of 90000 give
     * 1.5.
     */
    public double getDurationMinutes() { return (_endTime - _startTime) / 60000.0d; }

    public CommonDeviceInfo getStartingInfo() {
        return _startingInfo;
    }

    public boolean isWatchRebooted() { return _watchRebooted; }

    public boolean isNeededUpdatesCompleted() {
        return _neededUpdatesCompleted;
    }

    public double getStartingBatteryVoltage() {
        return _startingBatteryVoltage;
    }

    public String getStartingFirmwareVersion() {
        return _startingFirmwareVersion;
    }

    public String getFinalFirmwareVersion() {
        return _finalFirmwareVersion;
    }

    public List<String> getFilesUploaded() {
        return _filesUploaded;
    }

    /**
     * Replaces both versions together, and either may be null; no other field of the report
     * changes after build.
     */
    public void overrideFirmwareVersion(String initialVersion, String finalVersion) {
        _startingFirmwareVersion = initialVersion;
        _finalFirmwareVersion = finalVersion;
    }

    public String getStatus() {
        return _status;
    }

    /**
     * Reached only through Builder.build. Reusing that builder and adding files afterwards also
     * grows this report's list, because the list reference is shared rather than copied.
     */
    private FirmwareUpdateReport(final Builder builder) {
        _startTime = builder._startTime;
        _endTime = builder._endTime;
        _startingInfo = builder._startingInfo;

        _neededUpdatesCompleted = builder._neededUpdatesCompleted;
        _watchRebooted = builder._watchRebooted;
        _status = builder._status;
        _filesUploaded = builder._filesUploaded;

        _startingBatteryVoltage = builder._startingBatteryVoltage;

        _startingFirmwareVersion = builder._startingFirmwareVersion;
        _finalFirmwareVersion = builder._finalFirmwareVersion;
    }

    /**
     * Fields that are never set keep the Java defaults: 0 for the times, false for the flags, null
     * for the info, status and versions, and 0.0 for the voltage. Each setter returns the builder
     * so calls can be chained, and a repeated call overwrites the earlier value.
     */
    public static class Builder {

        private long _startTime;

        private long _endTime;

        private CommonDeviceInfo _startingInfo;

        private boolean _watchRebooted;
        private boolean _neededUpdatesCompleted;

        private String _status;

        private final List<String> _filesUploaded = new ArrayList<>();

        private String _startingFirmwareVersion;
        private String _finalFirmwareVersion;

        private double _startingBatteryVoltage;

        public Builder setStartTime(final long v) {
            _startTime = v;
            return this;
        }

        public Builder setEndTime(final long v) {
            _endTime = v;
            return this;
        }

        public Builder setStartingInfo(final CommonDeviceInfo v) {
            _startingInfo = v;
            return this;
        }

        public Builder setWatchRebooted(final boolean v) {
            _watchRebooted = v;
            return this;
        }

        public Builder setNeededUpdatesCompleted(final boolean v) {
            _neededUpdatesCompleted = v;
            return this;
        }

        public Builder setStartingBatteryVoltage(final double v) {
            _startingBatteryVoltage = v;
            return this;
        }

        public Builder setStartingFirmwareVersion(final String v) {
            _startingFirmwareVersion = v;
            return this;
        }

        public Builder setFinalFirmwareVersion(final String v) {
            _finalFirmwareVersion = v;
            return this;
        }

        /**
         * Appends rather than replaces, so duplicates and nulls are kept in call order.
         */
        public Builder addFileUploaded(final String v) {
            _filesUploaded.add(v);
            return this;
        }

        public Builder setStatus(final String v) {
            _status = v;
            return this;
        }

        public FirmwareUpdateReport build() {
            return new FirmwareUpdateReport(this);
        }
    }

    /**
     * String.format uses the default locale, so the decimal separator follows the device, for
     * example 1,50 min in some locales; the annotation silences the lint warning about this.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return "FirmwareUpdateReport{" +
                "_startTime=" + _startTime +
                ", _endTime=" + _endTime +
                ", _duration=" + String.format("%.2f min", getDurationMinutes()) +
                ", _startingInfo=" + _startingInfo +
                ", _watchRebooted=" + _watchRebooted +
                ", _neededUpdatesCompleted=" + _neededUpdatesCompleted +
                ", _startingBatteryVoltage=" + String.format("%.2f v", _startingBatteryVoltage) +
                ", _startingFirmwareVersion=" + _startingFirmwareVersion +
                ", _finalFirmwareVersion=" + _finalFirmwareVersion +
                ", _filesUploaded=" + _filesUploaded +
                ", _status='" + _status + '\'' +
                '}';
    }
}
