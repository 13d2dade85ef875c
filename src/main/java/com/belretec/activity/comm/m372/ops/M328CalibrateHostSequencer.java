/*
 * Runs a watch calibration over BLE as a chain of child sequencers: calibrate, optionally open a
 * file session, read the settings file, write the app's settings back with the current watch time,
 * then optionally close the session. createNextChildSequencer is the state machine: each call
 * receives the state of the child that just finished and that child's result, and returns the next
 * state with its child, or null when none follows. _settingsFromApp is captured at the start,
 * stamped and written, and the written object becomes the final result.
 */
package com.belretec.activity.comm.m372.ops;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.ble.protocol.sequencers.FileWritingSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class M328CalibrateHostSequencer extends ParentHostingSequencer<M3xxSettingsFile, M3xxSettingsFile> {
	private static final String SEQUENCER_NAME = "M3xx Calibrate";

	private M3xxSettingsFile _settingsWrittenToWatch;
	private M3xxSettingsFile _settingsFromApp;
	/**
	 * True for every instance built through Task; it wraps the read and write in
	 * FileSessionBoundary start and end steps.
	 */
	private final boolean _singleSession;

	private enum SequenceState implements TDLSProtocolEngine.ProtocolState {
		INITIALIZING,
		CALIBRATING_WATCH,
		STARTING_SETTINGS_SESSION,
		READING_SETTINGS,
		WRITING_SETTINGS,
		ENDING_SETTINGS_SESSION
	}

	private M328CalibrateHostSequencer() {
		this(true);
	}

	private M328CalibrateHostSequencer(boolean singleSession) {
		_singleSession = singleSession;
	}

	@Override
	public String getName() {
		return SEQUENCER_NAME;
	}

	@Override
	public TDLSProtocolEngine.ProtocolState getInitialSequenceState() {
		return SequenceState.INITIALIZING;
	}

	@Override
	protected ParentHostingSequencer.StateConfiguration createNextChildSequencer(int sequenceCount, TDLSProtocolEngine.ProtocolState state,
			Object priorSequenceResult) {
		SequenceState currentState = (SequenceState)state;
		ParentHostingSequencer.StateConfiguration nextConfig = null;

		switch (currentState) {
			case INITIALIZING:
				// At this stage the prior result is cast to the settings the app wants on the
				// watch; any other type fails this cast.
				_settingsFromApp = (M3xxSettingsFile)priorSequenceResult;
				nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.CALIBRATING_WATCH, new M328CalibrateSequencer());
				break;
			
			case CALIBRATING_WATCH:
			{
				if (_singleSession){
					nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.STARTING_SETTINGS_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));
				} else {
					nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
				}
				break;
			}

			case STARTING_SETTINGS_SESSION:
			{
				nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
				break;
			}

			case READING_SETTINGS:
			{
				List<FileImage> results = (List<FileImage>)priorSequenceResult;
				// Only the presence of data in the first read image is checked; what gets written
				// is the app's copy, not the data read back.
				if (results.size() >= 1 && results.get(0) != null && results.get(0).getData() != null) {

					M3xxSettingsFile settingsFile = _settingsFromApp;
					// Stamps the current time, default time zone and locale into the app's
					// settings object itself, then recomputes the checksums after that change.
					settingsFile.setWatchTime(System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault());
					settingsFile.updateChecksums();

					FileWritingSequencer writingSequencer = new FileWritingSequencer(false);
					FileImage fi = new FileImage.Builder()
							.setFileName(settingsFile.getFileName())
							.setFileCategory(PCCFileCategory.SETTINGS)
							.setData(settingsFile.getData())
							.build();

					writingSequencer.setStartArgument(Collections.singletonList(fi));
					// This is the same object as _settingsFromApp, and it becomes the final
					// result.
					_settingsWrittenToWatch = settingsFile;
					
					reportProgress(50, "Writing Settings");
					nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.WRITING_SETTINGS, writingSequencer);
				} else {
					// On an empty or failed read, an error is reported and nextConfig stays null,
					// so no write follows and getFinalResult returns null.
					reportError(R.string.error_failed_to_read_settings_file, null);
				}
				break;
			}

			case WRITING_SETTINGS:
			{
				reportProgress(85, "Closing Session");
				if (_singleSession) {
					nextConfig = new ParentHostingSequencer.StateConfiguration(SequenceState.ENDING_SETTINGS_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END));
				}else {
					// With no session to close, the sequence ends here and nextConfig stays null.
					reportProgress(100, "Complete");
				}
				break;
			}
			
			case ENDING_SETTINGS_SESSION:
			{
				reportProgress(100, "Complete");
				break;
			}
		}
		
		return nextConfig;
	}

	@NonNull
	private FileReadingSequencer createSettingsReader() {
		// Aborts on error and asks only for the settings file named by the app copy, so
		// _settingsFromApp must already be set, which INITIALIZING does.
		FileReadingSequencer fr = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
		fr.setStartArgument(
			M3xxFiles.getPccFileSpecs(Collections.singletonList(_settingsFromApp.getFileName())));
		// Reported when the reader is built, so 15% shows just before reading starts; the
		// milestones are 15, 50, 85 and 100.
		reportProgress(15, "Reading Settings");
		return fr;
	}

	@Override
	protected M3xxSettingsFile getFinalResult(Object finalSequenceResult) {
		return _settingsWrittenToWatch;
	}

	/**
	 * Children report nothing upward, so callers see only the fixed milestones.
	 */
	@Override
	protected void onChildProgress(int percent, String message) {
		// Child progress is ignored.
	}

	public static class Task extends BaseBleServiceTask<M3xxSettingsFile, M3xxSettingsFile> {
		public Task(MacAddress addr, int responseCode) {
			// Uses the no-argument constructor, so BLE tasks always take the single-session path.
			super(new M328CalibrateHostSequencer(), addr, responseCode);
		}

		@Override
		public CommTaskFunction getTaskFunction() {
			return CommTaskFunction.CALIBRATE;
		}
	}
}
