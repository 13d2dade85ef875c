/*
 * Holds the state of a multi-step sync screen for Android data binding. That state covers which
 * step is shown, the texts for each step, error and completion details, flags such as failure and
 * cancel permission, and a smoothed progress value. Most texts are kept as string resource ids and
 * resolved through loadString, using the subclass-supplied getContext, each time a getter is read.
 * Error and completion details are stored as already-loaded text. Raw percent progress goes into a
 * ProgressSmoother, whose callback writes a scaled value back and notifies the view. Subclasses
 * supply the context and the button handlers, while the owning screen calls start and stop and
 * uses saveInstanceState and restoreInstanceState to carry part of the state across recreation.
 */
package com.belretec.activity.comm.m372.admin;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.belretec.activity.comm.m372.BR;
import com.belretec.activity.comm.m372.R;
import com.belretec.utility.resources.ResourceUtil;
import com.belretec.utility.stats.ProgressSmoother;

public abstract class SyncDisplayBinder extends BaseObservable {
    /**
     * Bundle keys carry the full class name as a prefix so they stay distinct from other entries
     * in the same saved-state Bundle; SYNC_TITLE and CANCEL_ALLOWED lack the STATE_ prefix but are
     * used the same way.
     */
    private static final String STATE_DISPLAY_MODE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_DISPLAY_MODE";
    private static final String STATE_FAILED = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_FAILED";
    private static final String STATE_ERROR_TITLE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_ERROR_TITLE";
    private static final String STATE_ERROR_EXPLANATION = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_ERROR_EXPLANATION";
    private static final String STATE_ERROR_DETAILS = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_ERROR_DETAILS";
    private static final String STATE_COMPLETE_TITLE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_COMPLETE_TITLE";
    private static final String STATE_COMPLETE_DETAILS = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_COMPLETE_DETAILS";
    private static final String STATE_PROCESSING_EXPLANATION = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_PROCESSING_EXPLANATION";
    private static final String STATE_PROGRESS = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_PROGRESS";
    private static final String STATE_PROGRESS_MESSAGE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_PROGRESS_MESSAGE";
    private static final String STATE_CANCEL_BUTTON_TEXT = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_CANCEL_BUTTON_TEXT";
    private static final String STATE_CONTINUE_BUTTON_TEXT = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_CONTINUE_BUTTON_TEXT";
    private static final String SYNC_TITLE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.SYNC_TITLE";
    private static final String CANCEL_ALLOWED = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.CANCEL_ALLOWED";
    private static final String STATE_COMPLETE_INSTRUCTION_DETAILS = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_COMPLETE_INSTRUCTION_DETAILS";
    private static final String STATE_COMPLETE_SUB_TITLE = "com.belretec.activity.comm.m372.admin.SyncDisplayBinder.STATE_COMPLETE_SUB_TITLE";
    /**
     * Package-private unlike its neighbours; holds the plain continue label until
     * setContinueButtonText or a restore replaces it.
     */
    @StringRes
    int _continueButtonText = R.string.button_label_continue;
    /**
     * Null until setDisplayMode or a restore sets it; while null every isX mode check returns
     * false and saveInstanceState writes no mode key.
     */
    private DisplayMode _displayMode;
    @DrawableRes
    private int _introIcon;
    @StringRes
    private int _introTitle;
    @StringRes
    private int _introExplanation;
    @StringRes
    private int _introDetails;
    @StringRes
    private int _syncTitle = R.string.title_activate_sync_mode;
    @StringRes
    private int _finalizingTitle;
    private boolean _ready;
    private boolean _failed;
    private boolean _fatal;
    private boolean _cancelAllowed = true;
    @StringRes
    private int _errorTitle;
    @StringRes
    private int _errorExplanation;
    private CharSequence _errorDetails;
    @StringRes
    private int _completeTitle;
    @StringRes
    private int _completeSubTitle;
    private CharSequence _completeDetails;
    private CharSequence _completeInstructionDetails;
    @StringRes
    private int _processingTitle;
    @StringRes
    private int _processingExplanation;
    /**
     * Holds the smoothed fraction times 1000, a finer scale than the percent passed to
     * setProgress; a fraction of 0.45 is stored as 450.
     */
    private int _progress = 0;
    private String _progressMessage;
    @StringRes
    private int _cancelButtonText = R.string.button_label_cancel;
    /**
     * Created once in the constructor and owned by this binder; start, stop, init, gain and
     * progress input all go through it.
     */
    private ProgressSmoother _progressSmoother;
    private CharSequence _errorExtraInfo;
    private boolean _isError;
    private CharSequence _finalizingInfo;
    private boolean _firmwareUpdate;


    /**
     * The view is handed to the smoother, which reports back through the listener below. Because
     * this constructor calls loadString, the subclass's getContext runs before the subclass
     * constructor body, so it must work without fields that constructor sets.
     */
    public SyncDisplayBinder(View view) {
        // Init progress smoother
        _progressSmoother = new ProgressSmoother(view, new ProgressSmoother.ProgressChangeListener() {
            @Override
            public void onProgressChange(double smoothProgress) {
                // Example: setProgress(45) feeds 0.45 into the smoother; when its output reaches
                // 0.45 this stores 450, and the BR.progress notification makes the bound view read
                // getProgress again.
                _progress = (int) (smoothProgress * 1000);
                // The floor of 1 applies to any output at or below zero, including the earliest
                // callbacks.
                if (_progress <= 0) {
                    _progress = 1;      // Make sure progress bar gets made visible
                }
                notifyPropertyChanged(BR.progress);
            }
        });

        // Init default text
        _finalizingInfo = loadString(R.string.message_please_wait);
    }

    protected abstract Context getContext();

    /**
     * Begins the smoother's updates; pair each start with stop so callbacks do not keep arriving.
     */
    public void start() {
        _progressSmoother.start();
    }

    public void stop() {
        _progressSmoother.stop();
    }

    /**
     * Passes the gain straight to the smoother; how it shapes the response is defined there.
     */
    public void setProgressSmootherGain(double value) {
        _progressSmoother.setGain(value);
    }

    /**
     * Sends no change notification; a new mode becomes visible only when the bound getters are
     * read again.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        _displayMode = displayMode;
    }

    public void setIntroIcon(@DrawableRes int roundedResId) {
        _introIcon = roundedResId;
    }

    /**
     * Like most setters here it stores only the id and sends no notification; loadString resolves
     * the id when the getter is read.
     */
    public void setIntroTitle(@StringRes int introTitleStringId) {
        _introTitle = introTitleStringId;
    }

    public void setIntroExplanation(@StringRes int introExplanationStringIe) {
        _introExplanation = introExplanationStringIe;
    }

    public void setIntroDetails(@StringRes int introDetailsStringId) {
        _introDetails = introDetailsStringId;
    }

    public void setSyncTitle(@StringRes int syncTitleId) {
        _syncTitle = syncTitleId;
    }

    public void setProcessingTitle(@StringRes int processingTitleId) {
        _processingTitle = processingTitleId;
    }

    public void setCancelButtonText(@StringRes int cancelButtonTextId) {
        _cancelButtonText = cancelButtonTextId;
    }

    public void setContinueButtonText(@StringRes int continueButtonTextId) {
        _continueButtonText = continueButtonTextId;
    }


    /**
     * One of the few setters that notifies, so the explanation refreshes while the processing step
     * is on screen.
     */
    public void setProcessingExplanation(@StringRes int processingExplanationId) {
        _processingExplanation = processingExplanationId;
        notifyPropertyChanged(BR.processingExplanation);
    }

    public void setFinalizingTitle(@StringRes int finalizingTitleId) {
        _finalizingTitle = finalizingTitleId;
    }

    /**
     * Notifies BR.completeTitle, so the title updates in place, unlike the sub-title setter below.
     */
    public void setCompleteTitle(@StringRes int completeTitleId) {
        _completeTitle = completeTitleId;
        notifyPropertyChanged(BR.completeTitle);
    }

    public void setCompleteSubTitle(@StringRes int completeSubTitleId) {
        _completeSubTitle = completeSubTitleId;
    }

    /**
     * ready, failed and fatal are plain flags read through isReady, isFailure and isFatal; only
     * failed survives saveInstanceState.
     */
    public void setReady(boolean ready) {
        _ready = ready;
    }

    public void setFailed(boolean failed) {
        _failed = failed;
    }

    public void setFatal(boolean value) {
        _fatal = value;
    }

    public void setCancelAllowed(boolean cancelAllowed) {
        _cancelAllowed = cancelAllowed;
    }

    @Keep
    public abstract void onGetHelpClicked(View view);

    @Keep
    @SuppressWarnings("unused")
    public abstract void onCancelClicked(View view);

    @Keep
    @SuppressWarnings("unused")
    public abstract void onRetryClicked(View view);

    @Keep
    @SuppressWarnings("unused")
    public abstract void onContinueClicked(View view);

    @Keep
    @SuppressWarnings("unused")
    public abstract void onFinishedClicked(View view);

    public void setErrorTitle(@StringRes int errorTitleId) {
        _errorTitle = errorTitleId;
    }

    public void setErrorExplanation(@StringRes int errorExplanationId) {
        _errorExplanation = errorExplanationId;
    }

    /**
     * The id overloads load the text at once and keep the loaded CharSequence, so these fields are
     * saved as text rather than as ids.
     */
    public void setErrorDetails(@StringRes int errorDetailsId) {
        _errorDetails = loadString(errorDetailsId);
    }

    public void setErrorDetails(CharSequence details) {
        _errorDetails = details;
    }

    public void setCompleteInstructionDetails(@StringRes int completeInstructionDetailsId) {
        _completeInstructionDetails = loadString(completeInstructionDetailsId);
    }

    public void setCompleteInstructionDetails(CharSequence details) {
        _completeInstructionDetails = details;
    }

    public void setCompleteDetails(@StringRes int completeDetailsId) {
        _completeDetails = loadString(completeDetailsId);
    }

    public void setCompleteDetails(CharSequence details) {
        _completeDetails = details;
    }

    /**
     * Notifies BR.errorExtraInfo so the extra error text updates in place; this field is not saved
     * with instance state.
     */
    public void setErrorExtraInfo(CharSequence details) {
        _errorExtraInfo = details;
        notifyPropertyChanged(BR.errorExtraInfo);
    }

    public void setIsError(boolean isError) {
        _isError = isError;
    }

    public void setFinalizingInfo(CharSequence finalizingInfo) {
        _finalizingInfo = finalizingInfo;
        notifyPropertyChanged(BR.finalizingInfo);
    }

    public void setFirmwareUpdate(boolean value) {
        _firmwareUpdate = value;
    }

    /**
     * Takes a percent and hands the smoother a fraction, so 45 becomes 0.45; _progress changes
     * only when the smoother calls back, not here.
     */
    public void setProgress(int progress) {
        _progressSmoother.setProgressIn((double) progress / 100.0);
    }

    /**
     * Resets the smoother through its init; the value it resets to is defined by ProgressSmoother.
     */
    public void initProgress() {
        _progressSmoother.init();
    }

    /**
     * Returns the value last written by the smoother callback or by a restore, never the raw
     * percent.
     */
    @Bindable @Keep
    public int getProgress() {
        return _progress;
    }

    public void setProgressMessage(String progressMessage) {
        _progressMessage = progressMessage;
        notifyPropertyChanged(BR.progressMessage);
    }


    @Keep
    public DisplayMode getDisplayMode() {
        return _displayMode;
    }

    @Keep
    public CharSequence getIntroTitle() {
        // Resolves on each call, so the text follows whatever context getContext returns at that
        // moment.
        return loadString(_introTitle);
    }

    @Keep
    public Drawable getIntroIcon() {
        // Loads the drawable on each call from the id given to setIntroIcon, which must name a
        // drawable before this is read.
        return ContextCompat.getDrawable(getContext(), _introIcon);
    }

    @Keep
    public CharSequence getIntroExplanation() {
        return loadString(_introExplanation);
    }

    @Keep
    public CharSequence getIntroDetails() {
        return loadString(_introDetails);
    }

    @Keep
    public CharSequence getSyncTitle() {
        return loadString(_syncTitle);
    }

    @Bindable @Keep
    public CharSequence getProcessingTitle() {
        return loadString(_processingTitle);
    }

    @Bindable @Keep
    public CharSequence getCompleteDetails() {
        // Returns the stored text as set or restored, with no resource lookup; it may be null.
        return _completeDetails;
    }

    @Bindable @Keep
    public CharSequence getProcessingExplanation() {
        return loadString(_processingExplanation);
    }

    @Bindable @Keep
    public CharSequence getFinalizingTitle() {
        return loadString(_finalizingTitle);
    }

    @Bindable @Keep
    public CharSequence getCompleteSubTitle() {
        return loadString(_completeSubTitle);
    }

    @Bindable @Keep
    public CharSequence getCompleteTitle() {
        return loadString(_completeTitle);
    }

    @Bindable @Keep
    public CharSequence getErrorExtraInfo() {
        return _errorExtraInfo;
    }

    @Bindable @Keep
    public boolean getIsError() {
        return _isError;
    }

    @Bindable @Keep
    public CharSequence getCompleteInstructionDetails() {
        return _completeInstructionDetails;
    }

    @Bindable @Keep
    public CharSequence getCancelButtonText() {
        return loadString(_cancelButtonText);
    }

    @Bindable @Keep
    public CharSequence getContinueButtonText() { return loadString(_continueButtonText); }

    @Bindable @Keep
    public CharSequence getFinalizingInfo() {
        return _finalizingInfo;
    }

    /**
     * Mode checks call equals on the constant so a null mode yields false instead of throwing;
     * NONE has no check of its own and reads as false in all of them.
     */
    @Keep
    public boolean isIntro() {
        return DisplayMode.INTRO.equals(_displayMode);
    }

    @Keep
    public boolean isStart() {
        return DisplayMode.START.equals(_displayMode);
    }

    @Keep
    public boolean isProcessing() {
        return DisplayMode.PROCESSING.equals(_displayMode);
    }

    @Keep
    public boolean isFinalizing() {
        return DisplayMode.FINALIZING.equals(_displayMode);
    }

    @Keep
    public boolean isComplete() {
        return DisplayMode.COMPLETE.equals(_displayMode);
    }

    @Keep
    public boolean isAbort() {
        return DisplayMode.ABORT.equals(_displayMode);
    }

    /**
     * Reports the separate failed flag, independent of the display mode.
     */
    @Keep
    public boolean isFailure() {
        return _failed;
    }

    @Keep
    public boolean isFatal() {
        return _fatal;
    }

    @Keep
    public boolean isReady() {
        return _ready;
    }

    @Keep
    public boolean isFirmwareUpdate() {
        return _firmwareUpdate;
    }

    @Keep
    public boolean isCancelAllowed() {
        return _cancelAllowed;
    }

    @Keep
    public CharSequence getErrorTitle() {
        return loadString(_errorTitle);
    }

    @Keep
    public CharSequence getErrorDetails() {
        return _errorDetails;
    }

    @Keep
    public CharSequence getErrorExplanation() {
        return loadString(_errorExplanation);
    }

    @Bindable @Keep
    public String getProgressMessage() {
        return _progressMessage;
    }

    /**
     * Saves only part of the state. Intro texts, processing and finalizing titles, ready, fatal,
     * isError, error extra info, finalizing info and the firmware flag are left out and must be
     * set again after recreation. Ids are saved as ints and loaded texts as CharSequences.
     */
    public void saveInstanceState(Bundle savedInstanceState) {
        if (_displayMode != null) {
            savedInstanceState.putString(STATE_DISPLAY_MODE, _displayMode.name());
        }
        savedInstanceState.putBoolean(STATE_FAILED, _failed);
        savedInstanceState.putInt(STATE_ERROR_TITLE, _errorTitle);
        savedInstanceState.putInt(STATE_ERROR_EXPLANATION, _errorExplanation);
        savedInstanceState.putCharSequence(STATE_ERROR_DETAILS, _errorDetails);
        savedInstanceState.putInt(STATE_COMPLETE_TITLE, _completeTitle);
        savedInstanceState.putCharSequence(STATE_COMPLETE_DETAILS, _completeDetails);
        savedInstanceState.putInt(STATE_PROCESSING_EXPLANATION, _processingExplanation);
        // Saves the scaled smoothed value, so a bar at 45 percent is restored as 450 rather than
        // 45.
        savedInstanceState.putInt(STATE_PROGRESS, _progress);
        savedInstanceState.putString(STATE_PROGRESS_MESSAGE, _progressMessage);
        savedInstanceState.putInt(STATE_CANCEL_BUTTON_TEXT, _cancelButtonText);
        savedInstanceState.putInt(STATE_CONTINUE_BUTTON_TEXT, _continueButtonText);
        savedInstanceState.putInt(SYNC_TITLE, _syncTitle);
        savedInstanceState.putBoolean(CANCEL_ALLOWED, _cancelAllowed);
        savedInstanceState.putCharSequence(STATE_COMPLETE_INSTRUCTION_DETAILS, _completeInstructionDetails);
        savedInstanceState.putInt(STATE_COMPLETE_SUB_TITLE, _completeSubTitle);
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_DISPLAY_MODE)) {
            // valueOf needs the stored name to match a constant exactly and throws
            // IllegalArgumentException otherwise.
            _displayMode = DisplayMode.valueOf(savedInstanceState.getString(STATE_DISPLAY_MODE));
        }
        _failed = savedInstanceState.getBoolean(STATE_FAILED, false);
        _errorTitle = savedInstanceState.getInt(STATE_ERROR_TITLE, 0);
        _errorExplanation = savedInstanceState.getInt(STATE_ERROR_EXPLANATION, 0);
        _errorDetails = savedInstanceState.getCharSequence(STATE_ERROR_DETAILS);
        _completeTitle = savedInstanceState.getInt(STATE_COMPLETE_TITLE, 0);
        _completeDetails = savedInstanceState.getCharSequence(STATE_COMPLETE_DETAILS);
        _processingExplanation = savedInstanceState.getInt(STATE_PROCESSING_EXPLANATION, 0);
        // Writes _progress directly without notifying, and the smoother is not told about this
        // value.
        _progress = savedInstanceState.getInt(STATE_PROGRESS, 0);
        _progressMessage = savedInstanceState.getString(STATE_PROGRESS_MESSAGE);
        // These reads and the two after them pass no default. A Bundle without the key gives 0
        // rather than the initial labels, and a missing cancel flag gives false instead of true.
        _cancelButtonText = savedInstanceState.getInt(STATE_CANCEL_BUTTON_TEXT);
        _continueButtonText = savedInstanceState.getInt(STATE_CONTINUE_BUTTON_TEXT);
        _syncTitle = savedInstanceState.getInt(SYNC_TITLE);
        _cancelAllowed = savedInstanceState.getBoolean(CANCEL_ALLOWED);
        _completeInstructionDetails = savedInstanceState.getCharSequence(STATE_COMPLETE_INSTRUCTION_DETAILS);
        _completeSubTitle = savedInstanceState.getInt(STATE_COMPLETE_SUB_TITLE, 0);
    }

    /**
     * Every id-based getter and the id overloads of the detail setters resolve through this single
     * call, so changing how texts are loaded happens here.
     */
    private CharSequence loadString(@StringRes int stringId) {
        return ResourceUtil.loadHtmlText(getContext(), stringId, null);
    }

    /**
     * Steps the screen can show; the isX checks cover every constant except NONE.
     */
    public enum DisplayMode {
        NONE,
        INTRO,
        START,
        PROCESSING,
        FINALIZING,
        COMPLETE,
        ABORT
    }
}
