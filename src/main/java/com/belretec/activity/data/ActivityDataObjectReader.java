/*
 * Runs a queue of typed reads against ActivityDatabase one after another and returns all results
 * as one list. addReadSpec queues a class, a limit and a filter. startRead resets the state and
 * issues the first read, and each onCompleted appends that read's list and then issues the next
 * read from inside the callback. The CompletionCallback gets either one onComplete with the
 * combined list or one onFailure, after which no further spec is read.
 */
package com.belretec.activity.data;

import android.support.annotation.NonNull;

import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.objects.ActivityDataObject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ActivityDataObjectReader implements ActivityDatabase.TypedDataObjectListCallback<ActivityDataObject> {

	private final ActivityDatabase			_database;
	private final CompletionCallback		_callback;
	private final List<ReadSpec>			_readSpecs;
	private List<ActivityDataObject>		_results;
	/**
	 * Index of the read in progress. It equals the spec count once all reads are done, and is -1
	 * after a failure.
	 */
	private int								_currentSpec;


	public ActivityDataObjectReader(@NonNull ActivityDatabase database, CompletionCallback callback) {
		_database = database;
		_readSpecs = new ArrayList<ReadSpec>();
		_callback = callback;
	}


	public ActivityDataObjectReader addReadSpec(Class type, int max, DataObjectFilter filter) {
		_readSpecs.add(new ReadSpec(type, filter, max));
		return this;
	}


	/**
	 * Returns false and reads nothing when no spec was queued; the callback is not called in that
	 * case.
	 */
	public boolean startRead() {
		boolean result = false;

		if (_readSpecs.size() != 0) {
			_results = new ArrayList<>();
			_currentSpec = 0;
			startNextRead();
			result = true;
		}
		return result;
	}


	public boolean isRunning() {
		return (_currentSpec >= 0 && _currentSpec < _readSpecs.size());
	}


	@Override
	public void onFailure(String details, int errorCode) {
		Timber.e("Object read failure, reading item + %d", _currentSpec);
		// Setting -1 makes isRunning return false, and no next read is started.
		_currentSpec = -1;
		if (_callback != null) {
			_callback.onFailure(details, errorCode);
		}
	}


	@Override
	public void onCompleted(List<ActivityDataObject> list) {
		// Results stay in spec order. For example, specs that return 3 and 2 objects give a list
		// of 5, with the first three coming from spec 0.
		_results.addAll(list);
		_currentSpec++;
		startNextRead();
	}


	private void startNextRead() {
		if (_currentSpec < _readSpecs.size()) {
			ReadSpec spec = _readSpecs.get(_currentSpec);
			_database.getTypedDataObjectsList(spec.getObjectClass(), spec.getMax(), spec.getFilter(), this);
		}
		else if (_callback != null) {
			_callback.onComplete(_results);
		}
	}

	
	public interface CompletionCallback {
		void onComplete(List<ActivityDataObject> ados);
		void onFailure(String details, int errorCode);
	}


	private static class ReadSpec<T> {
		private final Class<T> _objectClass;
		private final DataObjectFilter<T> _filter;
		private final int _max;


		ReadSpec(Class<T> objectClass, DataObjectFilter<T> filter, int max) {
			_objectClass = objectClass;
			_filter = filter;
			_max = max;
		}


		Class<T> getObjectClass() {
			return _objectClass;
		}


		DataObjectFilter<T> getFilter() {
			return _filter;
		}


		int getMax() {
			return _max;
		}
	}
}
