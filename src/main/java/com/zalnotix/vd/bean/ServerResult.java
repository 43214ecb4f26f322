/*
 * Groups an input stream, a byte array and a message string for one server result.
 */
package com.zalnotix.vd.bean;

import java.io.InputStream;

public class ServerResult {

    public InputStream inputStream;
    public byte[] data;
    public String msg;

}
