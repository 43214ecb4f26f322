/*
 * Pairs an int state code from the five constants with an optional message, and maps the code to a
 * display name. Codes run from 1 to 5; any other code, such as 0, yields an empty name.
 */
package com.zalnotix.vd.bean.retention;

public class UiState {

    public static final int TUNNEL = 1;
    public static final int SUBSCRIBE = 2;
    public static final int DATA = 3;
    public static final int RELEASE = 4;
    public static final int WAITING = 5;

    public int mCurState;
    public String mMsg;

    public UiState(int state) {
        mCurState = state;
    }

    public UiState(int state, String msg) {
        mCurState = state;
        mMsg = msg;
    }


    /**
     * Casing differs between cases: only TUNNEL comes back in upper case.
     */
    public String getCurrStateName() {
        String res = "";
        switch (mCurState) {
            case TUNNEL:
                res = "TUNNEL";
                break;
            case SUBSCRIBE:
                res = "Subscribe";
                break;
            case DATA:
                res = "Data";
                break;
            case RELEASE:
                res = "Release";
                break;
            case WAITING:
                res = "Waiting";
                break;

        }
        return res;
    }
}
