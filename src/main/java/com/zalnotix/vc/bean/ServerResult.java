/*
 * Response holder with fields for bytes, a message and an input stream.
 */
package com.zalnotix.vc.bean;

import java.io.InputStream;

public class ServerResult {

    public byte[] data;
    public String msg;
    public InputStream inputStream;
}
