package com.mellevik.org.model;

/**
 * App-wide holder of one on/off state with a single listener. DashboardActivity registers itself
 * and, on stateChanged, closes the wallet search overlay; a screen inside that overlay calls
 * changeState to ask for it.
 */
public class CustomModel {

    public interface OnCustomStateListener {
        void stateChanged(boolean enabled);
    }

    private static CustomModel mInstance;
    private OnCustomStateListener mListener;
    private boolean mState;

    private CustomModel() {
    }

    public static synchronized CustomModel getInstance() {
        if (mInstance == null) {
            mInstance = new CustomModel();
        }
        return mInstance;
    }

    /**
     * Replaces any earlier listener; null removes it.
     */
    public void setListener(OnCustomStateListener listener) {
        mListener = listener;
    }

    /**
     * Stores the state and tells the listener, if one is set.
     */
    public void changeState(boolean state) {
        mState = state;
        if (mListener != null) {
            try {
                mListener.stateChanged(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getState() {
        return mState;
    }
}
