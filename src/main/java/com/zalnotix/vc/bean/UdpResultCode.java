/*
 * Outcome of a UDP request: one of four code constants wrapped in an object, with a factory method
 * for each code that returns a new instance.
 */
package com.zalnotix.vc.bean;

public class UdpResultCode {
    public static final int SUCCESS = 100;
    public static final int DESTROY = 101;
    public static final int HOST_ERROR = 102;
    public static final int HOST_BUSY = 103;
    /**
     * TsSource treats any value other than SUCCESS as a failure to start UDP acceleration.
     */
    public int resultCode;

    public UdpResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public static UdpResultCode getSuccessCode() {
        return new UdpResultCode(SUCCESS);
    }

    public static UdpResultCode getDestroyCode() {
        return new UdpResultCode(DESTROY);
    }

    public static UdpResultCode getHostErrorCode() {
        return new UdpResultCode(HOST_ERROR);
    }

    public static UdpResultCode getHostBusyCode() {
        return new UdpResultCode(HOST_BUSY);
    }
}
