package com.belretec.connected.functions.browse;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.connected.BR;

import timber.log.Timber;

/**
 * This is the class which provides the front-end for the data display for one or all activities.
 */

public abstract class DimensionDetailsBaseFragment extends Fragment
        implements ActivityDatabaseConsumer {


    /**
     * Lets unpackArgs run once per instance, although both onAttach and initBinding call
     * unpackArgsImpl.
     */
    private boolean _argsUnpacked;
    /**
     * Set in onViewCreated. The database callbacks skip UI work until it is true.
     */
    private boolean _viewCreated;
    private Formatter _formatter;
    private ActivityDimension _activityDimension;
    private ActivityDatabase _activityDatabase;

    // HELPER FUNCTIONS

    protected void initBinding(ViewDataBinding binding) {
        // Unpack the arguments, makes sure the dimension is set.
        unpackArgsImpl();

        // Make a formatter for our dimension.
        _formatter = FormatManager.getInstance().getFormatter(getActivity(), false);
        // 31 is the binding variable id of the formatter
        binding.setVariable(BR.formatter, _formatter);

    }

    /**
     * Subclasses call this from unpackArgs. onAttach reads it right afterwards to set the activity
     * title.
     */
    protected void setActivityDimension(ActivityDimension activityDimension) {
        _activityDimension = activityDimension;
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    protected ActivityDimension getActivityDimension() {
        return _activityDimension;
    }

    protected Formatter getFormatter() {
        return _formatter;
    }

    protected abstract void unpackArgs(Bundle args);

    protected abstract void updateDisplay(ActivityDatabase activityDataBase);

    protected abstract void updateGraphOnSyncComplete(ActivityDatabase activityDataBase);

    // [ANDROID] LIFECYCLE

    public DimensionDetailsBaseFragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _viewCreated = true;

        // Don't attempt to draw content until DB is loaded.  Happens if we navigate
        // to the fragment before the DB is ready.
        if (_activityDatabase != null) {
            // Update the UI after the view has been laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    updateDisplay(_activityDatabase);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get arguments for first time.
        unpackArgsImpl();

        if (getActivityDimension() != null) {
            // The title is set only when unpackArgs supplied a dimension.
            getActivity().setTitle(getActivityDimension().getTitle());
        }

        // Take the activity database from the host activity if it provides one.
        if (getActivity() instanceof ActivityDatabaseProvider) {
            // If the host activity is not a provider, the database stays null until
            // onActivityDatabaseConnected delivers one.
            _activityDatabase = ((ActivityDatabaseProvider) getActivity()).getActivityDatabase();
        }
    }

    /**
     * Called when the activity database is connected.
     */
    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase,
                                            ActivityDataOverview overview) {

        Timber.i("onActivityDatabaseConnected");
        // Stored for onViewCreated and for subclasses through getActivityDatabase.
        _activityDatabase = activityDatabase;

        if (_activityDatabase != null && _viewCreated &&
                getActivity() != null) {
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
        Timber.e("DB Connection failed, code=%d, msg=%s", code, message);
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase,
                                          ActivityDataOverview overview, Class<?>[]
                                                  changedTypes) {
        // Changes are ignored before the view exists and while detached from an activity.
        if (_viewCreated && getActivity() != null) {
            updateGraphOnSyncComplete(activityDatabase);
        }
    }

    /**
     * Later calls are no-ops, even if the arguments have been replaced since.
     */
    private void unpackArgsImpl() {
        if (!_argsUnpacked) {
            unpackArgs(getArguments());  // Unpack the arguments
            _argsUnpacked = true;
        }
    }

}
