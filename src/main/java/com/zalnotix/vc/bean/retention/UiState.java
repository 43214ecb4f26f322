/*
 * Mutable holder pairing a tunnel-process state code with an optional message. The codes run from
 * 1 to 5, and getCurrStateName maps them to readable names.
 */
package com.zalnotix.vc.bean.retention;

/**
 * 记录打通道过程中的当前状态及附带信息
 */
public class UiState {
    public static final int TUNNEL = 1;
    public static final int SUBSCRIBE = 2;
    public static final int DATA = 3;
    public static final int RELEASE = 4;
    public static final int WAITING = 5;
    public int mCurState;
    public String mMsg;

    /**
     * With this constructor mMsg stays null.
     */
    public UiState(int mCurState){
        this.mCurState = mCurState;
    }

    public UiState(int mCurState, String mMsg){
        this.mCurState = mCurState;
        this.mMsg = mMsg;
    }

    /**
     * 状态名称，主要为log
     * @return 当前状态的名称，未知状态返回空串
     */
    public String getCurrStateName(){
        // Codes outside 1 to 5, including 0, match no case and keep the empty string. For example,
        // 3 yields Data, while TUNNEL alone is returned in upper case.
        String state = "";
        switch (mCurState){
            case TUNNEL:
                state = "TUNNEL";
                break;
            case SUBSCRIBE:
                state = "Subscribe";
                break;
            case DATA:
                state = "Data";
                break;
            case RELEASE:
                state = "Release";
                break;
            case WAITING:
                state = "Waiting";
                break;
        }
        return state;
    }
}
