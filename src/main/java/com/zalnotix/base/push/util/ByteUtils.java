/*
 * Converts big-endian bytes to an int, reading one or two bytes as an unsigned value and otherwise
 * the first four bytes, so {0x01, 0x02} gives 258.
 */
package com.zalnotix.base.push.util;

public class ByteUtils {

    public static int bytesToInt(byte[] bytes) {

        if (bytes.length == 1) {
            return bytes[0] & 0xff;
        } else if (bytes.length == 2) {
            return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        } else {
            return ((((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff)) << 8 | (bytes[2] & 0xff)) << 8) | (bytes[3] & 0xff);
        }
    }
}
