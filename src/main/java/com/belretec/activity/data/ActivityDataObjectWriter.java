/*
 * Writes a list of data objects to ActivityDatabase one at a time and reports either the count
 * written or the index that failed. Each put starts from the callback of the previous one. While a
 * non-empty write runs, the writer holds the database's change reports through the hold count and
 * releases them on completion or failure. An optional ShouldReplaceListener decides for each
 * object whether an existing copy is replaced; without a listener, every put replaces.
 */
package com.belretec.activity.data;

import android.os.Handler;

import com.belretec.activity.data.objects.ActivityDataObject;

import java.util.List;

import timber.log.Timber;

public class ActivityDataObjectWriter implements ActivityDatabase.DataObjectCallback {

	public interface ShouldReplaceListener {
		boolean shouldReplace(ActivityDataObject ado);
	}

	public interface Callback {
		void onCompleted(int numObjectsWritten);
		void onFailure(String details, int objectListIndex);
	}

	public enum State {
		NOT_STARTED,
		RUNNING,
		COMPLETED,
		ERROR
	}

	private ShouldReplaceListener _replaceListener;
	private final ActivityDatabase _database;
	private List<ActivityDataObject> _objectList;
	private int _objectListIndex;
	private Callback _callback;
	private State _state;
	/**
	 * The Handler is created on the constructing thread, so that thread needs a Looper. The
	 * empty-list completion is posted to it.
	 */
	private Handler _handler;

	public ActivityDataObjectWriter(ActivityDatabase database, ShouldReplaceListener replaceListener) {
		_database = database;
		_objectListIndex = 0;
		_state = State.NOT_STARTED;
		_handler = new Handler();
		_replaceListener = replaceListener;
	}

	public void start(List<ActivityDataObject> list, final Callback callback) {
		Timber.i("start, num=" + (list != null ? list.size() : 0));
		// A writer runs only once: start moves the state to RUNNING and nothing sets it back, so a
		// second call throws.
		if (_state != State.NOT_STARTED) {
			throw new IllegalStateException("Attempt to start when not in NOT_START state, current state="+_state);
		}
		_state = State.RUNNING;
		_objectList = list;
		_callback = callback;

		if (list != null && list.size() > 0) {
			_database.incrementChangeReportHoldCount();
			putNextObject();
		}
		else {
			// An empty or null list completes with 0 through a post rather than inline, so the
			// callback never runs inside start. No hold is taken on this path.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onCompleted(0);
					}
				}
			});
		}
	}

	private void putNextObject() {
		ActivityDataObject adoToPut = _objectList.get(_objectListIndex);
		Timber.i("--- putting: " + adoToPut);
		boolean shouldReplace = true;
		if (_replaceListener != null) {
			shouldReplace = _replaceListener.shouldReplace(adoToPut);
		}
		_database.putDataObject(adoToPut, shouldReplace, this);
	}

	@Override
	public void onCompleted(ActivityDataObject ado) {
		// Puts the object the database returned in place of the one passed in, so the caller's
		// list must allow set().
		_objectList.set(_objectListIndex, ado);
		_objectListIndex++;
		// For example, with three objects the puts run for index 0, 1 and 2 in turn, and the
		// callback gets 3.
		if (_objectListIndex < _objectList.size()) {
			putNextObject();
		}
		else {
			_database.decrementChangeReportHoldCount();
			if (_callback != null) {
				_callback.onCompleted(_objectListIndex);
			}
		}
	}

	@Override
	public void onFailure(String details) {
		// Releases the hold taken in start. The reported index is the object that failed; the
		// entries before it have already been replaced with the stored copies.
		_database.decrementChangeReportHoldCount();
		if (_callback != null) {
			_callback.onFailure(details, _objectListIndex);
		}
	}
}
