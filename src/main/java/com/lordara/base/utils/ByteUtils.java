/*
 * Byte-level helpers: fixed-width big-endian encodings of primitives and concatenation of byte
 * arrays. decodeString gathers three id arrays for a code and passes them to
 * MetaDataUtils.decodeChars. The two int tables are returned as the shared arrays, not copies.
 */
package com.lordara.base.utils;

import com.lordara.base.lookup.ids.ResourceIdsFirst;
import com.lordara.base.lookup.ids.ResourceIdsSecond;
import com.lordara.base.lookup.ids.ResourceIdsThird;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Function : 不能随便动
 */
public class ByteUtils {
    private static final int[] tableA = new int[]{18957, 33660, 49450, 9690, 22932, 37960, 5047, 50774, 15945, 65031, 51302, 1443, 66726, 44789, 79350, 33477};
    private static final int[] tableB = new int[]{154, 215, 133, 626, 69, 793, 873, 322, 977, 363, 659, 421, 623, 83, 10, 146, 39, 294, 948, 678};

    public static int[] getTableA() {
        return tableA;
    }

    public static int[] getTableB() {
        return tableB;
    }

    public static byte[] toBytes(char value) {
        // Keeps only the low 8 bits of the char, so 'A' (0x41) gives {0x41}.
        return new byte[]{(byte) value};
    }

    public static byte[] toBytes(short value) {
        return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).putShort(value).array();
    }

    public static byte[] toBytes(int value) {
        // ByteBuffer is big-endian by default, so 1 becomes {0, 0, 0, 1}.
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(value).array();
    }

    public static byte[] toBytes(long value) {
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
    }

    /**
     * Writes the arrays in list order. An empty list gives an empty array, and an IOException also
     * leaves the empty result.
     */
    public static byte[] concat(List<byte[]> decodeSets) {
        byte[] decodeBytes = new byte[0];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (byte[] oneBytes : decodeSets) {
                outputStream.write(oneBytes);
            }
            outputStream.flush();
            decodeBytes = outputStream.toByteArray();
        } catch (IOException e) {
            //ignore
        } finally {
            try {
                outputStream.close();
            } catch (IOException ignore) {
            }
        }
        return decodeBytes;
    }

    public static byte[] concat(byte[]... bytes) {
        return concat(Arrays.asList(bytes));
    }

    public static String decodeString(int code) {
        // The first table's ids are one argument; the second and third tables' ids are merged into
        // the other.
        return MetaDataUtils.decodeChars(ResourceIdsFirst.idsForCode(code),
                StringUtils.mergeArrays(ResourceIdsSecond.idsForCode(code), ResourceIdsThird.idsForCode(code)));
    }
}
