/*
 * Updates an M3xx device's settings file by running a chain of child sequencers. It reads common
 * device info, optionally opens a file session, and reads the current settings file. It then
 * writes back either a caller-supplied settings file or the read file with a new watch time, and
 * optionally closes the session. createNextChildSequencer acts as a state machine keyed by the
 * state that just finished, and the fields carry device info, file spec and settings between
 * steps. The result is the settings as read from the watch.
 */
package com.belretec.activity.comm.m372.ops;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.CommonDeviceInfoReader;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.ble.protocol.sequencers.FileWritingSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.time.CanonicalTime;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Takes an untyped start value (a CanonicalTime or an M3xxSettingsFile) and yields an
 * M3xxSettingsFile.
 */
public class M3xxSettingsUpdateSequencer extends ParentHostingSequencer<Object, M3xxSettingsFile> {

	private static final String LOG_TAG = M3xxSettingsUpdateSequencer.class.getSimpleName();
	

	/**
	 * When true, the read and write are wrapped in START and END FileSessionBoundary children;
	 * when false, device info leads straight to reading, and writing ends the sequence.
	 */
	private final boolean _singleSession;
	/**
	 * Set when READING_DEVICE_INFO completes; its model number selects both the settings file spec
	 * and the M3xxSettingsFile variant, so it must be set before createSettingsReader runs.
	 */
	private CommonDeviceInfo _commonDeviceInfo;
	/**
	 * Set by createSettingsReader and reused to name the read file and to build the written
	 * FileImage, so reading and writing target the same spec.
	 */
	private PCCFileSpec _settingsFileSpec;
	private M3xxSettingsFile _m3xxSettingsFromWatch;
	/**
	 * Only one of this and _timeToSet is filled from the start value; a file to send takes
	 * precedence, otherwise _timeToSet is applied to the read settings.
	 */
	private M3xxSettingsFile _m3xxSettingsToSend;
	private CanonicalTime _timeToSet;
	
	
    /**
     * Each state names the child that is running; the transition out of it is chosen by the state
     * that just finished.
     */
    private static enum SequenceState implements TDLSProtocolEngine.ProtocolState {

    	INITIALIZING,
    	READING_DEVICE_INFO, 
    	STARTING_SESSION,
    	READING_SETTINGS,
    	WRITING_SETTINGS,
    	ENDING_SESSION
    }
    

    M3xxSettingsUpdateSequencer(boolean bSingleSession) {
   	
        super();
        _singleSession=bSingleSession;
    }
    
    
    /**
     * Single-session mode; this is the form Task uses.
     */
    private M3xxSettingsUpdateSequencer() {
    	
        this(true);
    }

    
    @Override
    public String getName() {
        return "M3xx Setting Updater";
    }

    
    @Override
    public TDLSProtocolEngine.ProtocolState getInitialSequenceState() {
        return SequenceState.INITIALIZING;
    }

    
    /**
     * Child progress is not forwarded; this sequencer reports fixed milestones of 15, 50, 85 and
     * 100 instead.
     */
    @Override
	protected void onChildProgress(int progress, String status) {
		/* No finer grained progress to report on ;)
		 * 
		 * */
	}

    
    @Override
    protected StateConfiguration createNextChildSequencer(int sequenceCount, TDLSProtocolEngine.ProtocolState previousState, Object previousSequencerResult) {
          StateConfiguration returnValue=null;
          
          // The cast holds because getInitialSequenceState and every StateConfiguration built here
          // use SequenceState values.
          switch ((SequenceState)previousState) {
	   	
		    case INITIALIZING:
		    	
		    	// Expect args..
		    	if (previousSequencerResult instanceof CanonicalTime) {
			    	
		    		// A time alone means the watch's own settings are read back and only their
		    		// watch time is changed.
		    		_timeToSet=(CanonicalTime)previousSequencerResult;
		    		returnValue=new StateConfiguration(SequenceState.READING_DEVICE_INFO, new CommonDeviceInfoReader());
		    	}
		    	else if (previousSequencerResult instanceof M3xxSettingsFile) {
			    	
		    		// A full settings file is written as given; any other type, including null,
		    		// throws IllegalArgumentException.
		    		_m3xxSettingsToSend=(M3xxSettingsFile)previousSequencerResult;
		    		returnValue=new StateConfiguration(SequenceState.READING_DEVICE_INFO, new CommonDeviceInfoReader());
		    	}
		    	else
		    		throw new IllegalArgumentException("Unrecognized argument type: "+previousSequencerResult);
		    	break;
	   		
		    case READING_DEVICE_INFO:
		    	
		    	_commonDeviceInfo=(CommonDeviceInfo)previousSequencerResult;
		    	if (_singleSession)
		    		returnValue=new StateConfiguration(SequenceState.STARTING_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));
		    	else
		    		returnValue=new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
		    	break;
	       
		    case STARTING_SESSION:
		    	
		    	returnValue=new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
		    	break;
	   		
		    case READING_SETTINGS:
		    
			    // An empty list, a null first entry or null data reports a read error and returns
			    // null, so nothing is written.
			    List<FileImage> readSettingsResults=(List<FileImage>)previousSequencerResult;
			    if (readSettingsResults.size()<1 || readSettingsResults.get(0)==null || readSettingsResults.get(0).getData()==null) {
			    	
			    	reportError(R.string.error_failed_to_read_settings_file, null);
			    	returnValue=null;
			    	
			    }
			    else {
				    	
			    	// The read bytes are wrapped in the model-specific settings class and given
			    	// the spec's file name; this object becomes the final result.
			    	M3xxSettingsFile settingsFromWatch = M3xxSettingsFile.newInstance(_commonDeviceInfo.getModelNumber());
			    	settingsFromWatch.setData(readSettingsResults.get(0).getData());
			    	settingsFromWatch.setFileName(_settingsFileSpec.getFileName());
			    	_m3xxSettingsFromWatch=settingsFromWatch;
			    	
			    	Log.i(LOG_TAG, "-######  Time from watch="+ CanonicalTime.createInstance(_m3xxSettingsFromWatch.getWatchTime(TimeZone.getDefault(), Locale.getDefault()), TimeZone.getDefault()).getAbsoluteTimeString());
			    	
			    	M3xxSettingsFile updatedSettings;
			    	if (_m3xxSettingsToSend!=null)
			    		updatedSettings=_m3xxSettingsToSend;
			    	else {
				    	// Builds the file to write from the read data and name, then sets its time
				    	// from _timeToSet using that time's own zone and the default locale.
				    	updatedSettings=M3xxSettingsFile.newInstance(_commonDeviceInfo.getModelNumber());
				    	updatedSettings.setData(_m3xxSettingsFromWatch.getData());
				    	updatedSettings.setFileName(_m3xxSettingsFromWatch.getFileName());
				    	updatedSettings.setWatchTime(_timeToSet.getTime(), _timeToSet.getTimeZone(), Locale.getDefault());
			    	}
				    	
				    // Checksums are recomputed for both branches, including a caller-supplied
				    // file, before its bytes go into the FileImage.
				    updatedSettings.updateChecksums();
			    	
	    			FileWritingSequencer fws=new FileWritingSequencer(false);
		    		FileImage fileImage=new FileImage.Builder().setFileSpec(_settingsFileSpec).setData(updatedSettings.getData()).build();
	    			fws.setStartArgument(Collections.singletonList(fileImage));
		
			    	reportProgress(50, "Writing Settings");
		    		returnValue=new StateConfiguration(SequenceState.WRITING_SETTINGS, fws);
			    }
		    	break;
		    
		    case WRITING_SETTINGS:
		    	
		    	reportProgress(85, "Closing Session");
		    	if (_singleSession)
		    		returnValue=new StateConfiguration(SequenceState.ENDING_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END,true,true));
		    	else {	    	
		    		reportProgress(100, "Complete");
		    		returnValue=null;
		    	}
		    	break;

            case ENDING_SESSION:

                reportProgress(100, "Complete");
                returnValue=null;
                break;

            default:

		        return null;
		}
	    
	    return returnValue;
   }

   @NonNull
   private FileReadingSequencer createSettingsReader() {
	    
	   // Takes the first SETTINGS spec for this model; an empty spec list would throw
	   // IndexOutOfBoundsException here.
	   _settingsFileSpec=M3xxFiles.getFileSpecs(_commonDeviceInfo.getModelNumber(), M3xxFiles.Type.SETTINGS).get(0);
	    FileReadingSequencer frs=new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
	    frs.setStartArgument(Collections.singletonList(_settingsFileSpec));
		reportProgress(15, "Reading Settings");
	    return frs;
	}
    
    
    /**
     * Returns the settings read before the write, not the ones sent; the field is still null if
     * the read failed.
     */
    @Override
	protected M3xxSettingsFile getFinalResult(Object previousResult) {
		
		return _m3xxSettingsFromWatch;
	}
    
	
    /**
     * Binds a single-session updater to a device address and response code.
     */
    public static class Task extends BaseBleServiceTask<Object, M3xxSettingsFile> {
    	
    	public Task(MacAddress address, int responseCode) {
    		
    		super(new M3xxSettingsUpdateSequencer(), address, responseCode);
    	}
    }
    
}
