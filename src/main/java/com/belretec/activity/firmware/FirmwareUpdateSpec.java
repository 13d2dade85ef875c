package com.belretec.activity.firmware;

import com.belretec.activity.comm.FileUploadInfo;

import java.util.Collections;
import java.util.List;

/**
 * Specifies files to upload to a watch device.
 */

public class FirmwareUpdateSpec   {

    private final String _modelNumber;
    private final List<FileUploadInfo> _filesToUpload;
    private final boolean _forceUploads;
    private final boolean _continueIfInBootloader;
    private final double _minBatteryVoltage;
    private final long _updateProcessingTime;

    /**
     * The model number of the device selected for updates.  Used to look up and send files, if any,
     *
     * @return the model number.
     */
    public String getModelNumber() {
        return _modelNumber;
    }

    /**
     * The list of files to upload to the device.
     *
     * @return the list of files to upload.
     */
    public List<FileUploadInfo> getFilesToUpload() {
        return _filesToUpload;
    }

    /**
     * True to force firmware to be initialized for update, even if no files are found to be associated
     * with this device
     *
     * @return true to force the uploads.
     */
    public boolean isForceUploads() {
        return _forceUploads;
    }

    /**
     * If true, causes the process to  continue even if no files are available to send to the device,
     * but the device is running a firmware in bootloader mode.
     */
    public boolean isContinueIfInBootloader() { return _continueIfInBootloader; }

    /**
     * The minimum battery voltage that is needed to do an update (must be exceeded for it to succeed)
     * @return the minimum battery voltage needed for a successful upload.
     */
    public double getMinBatteryVoltage() {
        return _minBatteryVoltage;
    }

    /**
     * An estimate of the time required for the firmware to process new data before a new command
     * can be issued.
     * @return the time in msec needed after receiving a firmware block before issuing the next data block.
     */
    public long getUpdateProcessingTime() {
        return _updateProcessingTime;
    }

    private FirmwareUpdateSpec(Builder builder) {
        _modelNumber = builder._model;
        _continueIfInBootloader = builder._continueIfInBootloader;
        _forceUploads = builder._forceUploads;
        _minBatteryVoltage = builder._minBatteryVoltage;
        _updateProcessingTime = builder._updateProcessingTime;
        _filesToUpload = builder._filesToUpload != null ? builder._filesToUpload : Collections.<FileUploadInfo>emptyList();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FirmwareUpdateSpec{");
        sb.append("_modelNumber='").append(_modelNumber).append('\'');
        sb.append(", _filesToUpload=").append(_filesToUpload);
        sb.append(", _forceUploads=").append(_forceUploads);
        sb.append(", _continueIfInBootloader=").append(_continueIfInBootloader);
        sb.append(", _minBatteryVoltage=").append(_minBatteryVoltage);
        sb.append(", _updateProcessingTime=").append(_updateProcessingTime);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private String _model;
        private List<FileUploadInfo> _filesToUpload;
        private boolean _forceUploads;
        private boolean _continueIfInBootloader;
        private double _minBatteryVoltage;
        private long _updateProcessingTime;

        public Builder setModel(final String model) {
            this._model = model;
            return this;
        }

        public Builder setFilesToUpload(final List<FileUploadInfo> filesToUpload) {
            this._filesToUpload = filesToUpload;
            return this;
        }

        public Builder setForceUploads(final boolean forceUploads) {
            this._forceUploads = forceUploads;
            return this;
        }

        public Builder setContinueIfInBootloader(final boolean continueIfInBootloader) {
            this._continueIfInBootloader = continueIfInBootloader;
            return this;
        }

        public Builder setMinBatteryVoltage(final double minVoltage) {
            this._minBatteryVoltage = minVoltage;
            return this;
        }

        public Builder setUpdateProcessingTime(final long updateProcessingTime) {
            this._updateProcessingTime = updateProcessingTime;
            return this;
        }

        public FirmwareUpdateSpec build() {
            return new FirmwareUpdateSpec(this);
        }
    }
}
