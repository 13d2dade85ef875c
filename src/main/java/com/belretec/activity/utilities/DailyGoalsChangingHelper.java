/*
 * A single shared instance, created lazily on the first getInstance call, holds one listener and
 * one boolean. stateChange records the boolean and then calls the listener, but only when a
 * listener is set.
 */
package com.belretec.activity.utilities;

public class DailyGoalsChangingHelper {

    public interface OnDailyGoalPriorityListener {
        void onPriorityChanged();
    }

    private OnDailyGoalPriorityListener mListener;
    public static DailyGoalsChangingHelper mInstance;

    private boolean mState;

    private DailyGoalsChangingHelper(){

    }

    public static DailyGoalsChangingHelper getInstance(){
        if (mInstance == null)
            mInstance = new DailyGoalsChangingHelper();

        return mInstance;
    }

    public void setListener(OnDailyGoalPriorityListener listener) {
        mListener = listener;

    }
    /**
     * With no listener, the new state is dropped and getState keeps returning the earlier value,
     * so setListener must come first.
     */
    public void stateChange(boolean state){
        if (mListener != null) {
            mState = state;

            notifyStateChange();
        }
    }
    public boolean getState(){
        return mState;
    }

    private void notifyStateChange() {
        mListener.onPriorityChanged();
    }
}
