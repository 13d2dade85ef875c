/*
 * Reads a watch's status through a chain of child sequencers and returns the device info with an
 * assessment added. Given a WatchID, it reads the common device info. When the model provider
 * supplies file specs and the watch reports it is not in bootloader mode, it opens a file session
 * and checks those files. Each step stores its result in a field that later steps and
 * getFinalResult read, so the steps must run in the order the switch chains them.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileStatus;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.WatchID;

import java.util.List;

public class WatchStatusReader extends ParentHostingSequencer<WatchID, CommonDeviceInfo> {

    private WatchID _watchID;
    private WatchModelProvider _modelProvider;
    private CommonDeviceInfo _commonDeviceInfo;
    private List<PCCFileSpec> _fileSpecs;
    private List<FileStatus> _readResults;

    /**
     * Private, so instances are created only by the nested Task, which passes a fresh one to the
     * service task.
     */
    private WatchStatusReader() {
    }


    @Override
    public String getName() {
        return "Watch Status Reader";
    }

    @Override
    public TDLSProtocolEngine.ProtocolState getInitialSequenceState() {
        return SequenceState.INITIALIZING;
    }


    @Override
    protected ParentHostingSequencer.StateConfiguration createNextChildSequencer(int sequence, TDLSProtocolEngine.ProtocolState sequenceState, Object previousResult) {

        ParentHostingSequencer.StateConfiguration configuration = null;


        // Each case takes the result of the child started by the previous case and picks the next
        // child. The order of SequenceState's declarations is not the order the states run in;
        // this switch sets that order.
        switch ((SequenceState) sequenceState) {
            case INITIALIZING: {
                // A null start argument also fails instanceof and leads to the message
                // "Unrecognized argument type: null".
                if (previousResult instanceof WatchID) {
                    _watchID = (WatchID) previousResult;
                    // Later cases and getFinalResult read this provider, so this case has to run
                    // first.
                    _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
                }
                else {
                    throw new IllegalArgumentException("Unrecognized argument type: " + previousResult);
                }

                CommonDeviceInfoReader infoReader = new CommonDeviceInfoReader();
                infoReader.setStartArgument(_watchID);
                configuration = new StateConfiguration(SequenceState.READING_DEVICE_INFO, infoReader);
            }
            break;

            case READING_DEVICE_INFO: {
                _commonDeviceInfo = (CommonDeviceInfo) previousResult;

                _fileSpecs = _modelProvider.getWatchFileSpecs(getContext(),WatchModelProvider.FileSpecApplication.VERIFY_FILE_SYSTEM, _commonDeviceInfo.getFirmwareRevision());

                // Boolean.FALSE.equals treats a null bootloader flag like true. Missing specs also
                // skip the file check, and in both cases configuration stays null.
                if (null != _fileSpecs && Boolean.FALSE.equals(_commonDeviceInfo.isInBootloaderMode())) {
                    configuration = new StateConfiguration(SequenceState.STARTING_FILE_SESSION,
                            new FileSessionBoundary(FileSessionBoundary.Side.START));
                }
            }
            break;

            case STARTING_FILE_SESSION: {
                // The incoming result comes from the session-start child and is ignored. The specs
                // saved in the previous case drive this check.
                FileReadingSequencer fileChecker = new FileReadingSequencer(FileReadingSequencer.FLAG_CHECK_ONLY);
                fileChecker.setStartArgument(_fileSpecs);

                configuration = new StateConfiguration(SequenceState.CHECKING_FILE_SYSTEM_STATUS, fileChecker);
            }
            break;

            case CHECKING_FILE_SYSTEM_STATUS: {
                _readResults = (List<FileStatus>) previousResult;
                // This is the last step, so configuration stays null after the results are stored
                // and full progress is reported.
                reportProgress(100, "Complete");
            }
        }

        return configuration;
    }

    @Override
    protected CommonDeviceInfo getFinalResult(Object lastResult) {
        // Builds a copy of the device info with the criticism set. _readResults is still null here
        // if the file check was skipped.
        return CommonDeviceInfo.newBuilder(_commonDeviceInfo)
                .setWatchCriticism(_modelProvider.evaluateWatchStatus(getContext(),_commonDeviceInfo, _readResults))
                .build();
    }

    @Override
    protected void onChildProgress(int progress, String message) {

    }

    private enum SequenceState implements TDLSProtocolEngine.ProtocolState {
        INITIALIZING,
        STARTING_FILE_SESSION,
        READING_DEVICE_INFO,
        CHECKING_FILE_SYSTEM_STATUS
    }

    public static class Task extends BaseBleServiceTask<WatchID, CommonDeviceInfo> {

        public Task(MacAddress address, int responseCode) {
            super(new WatchStatusReader(), address, responseCode);
        }
    }

}
