/*
 * Encodes one event value (char, short, int, long, String or JSONObject) as a descriptor short
 * followed by the value's bytes. The constructor first fixes the type from the value's class and,
 * for a JSONObject, may turn it into text through DictionaryUtils. It then derives the payload
 * size and packs type and size into the descriptor. These steps must run in that order, because
 * each one reads fields set by the step before. getBytes joins the descriptor and the payload, and
 * content and rawContent render that result for debugging.
 */
package com.zalnotix.base.reporter.bean;

import com.lordara.base.utils.ByteUtils;
import com.lordara.base.utils.DictionaryUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

class EventValue {
    /**
     * Type codes go into the top four bits of the descriptor; for numeric types the code equals
     * the byte size, while strings use 0 and JSON text uses 9.
     */
    private static final short VALUE_TYPE_CHAR = 1;

    private static final short VALUE_TYPE_SHORT = 2;

    private static final short VALUE_TYPE_INT = 4;

    private static final short VALUE_TYPE_LONG = 8;

    private static final short VALUE_TYPE_STRING = 0;

    private static final short VALUE_TYPE_JSON = 9;

    /**
     * Fixed payload sizes for numeric types; string and JSON sizes are computed from their text
     * instead.
     */
    private static final short VALUE_SIZE_CHAR = 1;

    private static final short VALUE_SIZE_SHORT = 2;

    private static final short VALUE_SIZE_INT = 4;

    private static final short VALUE_SIZE_LONG = 8;

    private final Object value;

    /**
     * Descriptor short: the type code shifted left by 12, with the payload size in the low bits.
     */
    private final short desc;

    private final short size;

    /**
     * Not final because initType may downgrade JSON to string after valueType has set it.
     */
    private short type;

    /**
     * Text form of a JSONObject value; null for every other type, or when the conversion throws.
     */
    private String json;

    public EventValue(Object value, boolean isParseJson) {
        this.value = value;

        // Must run first: it sets type (through initType) and json, which valueSize reads; desc
        // comes last because it packs the size.
        initJson(value, isParseJson);

        this.size = valueSize();
        this.desc = valueDesc();
    }

    private void initJson(Object value, boolean isParseJson) {
        json = null;

        int type = initType(isParseJson);
        if (type == VALUE_TYPE_JSON) {
            try {
                json = DictionaryUtils.getDictionaryTextByType(true, value.toString(), 32);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
        }
    }

    /**
     * Stores the class-derived type in the field and returns it; a JSONObject keeps type JSON only
     * when isParseJson is true, otherwise it is sent as its toString text with type 0.
     */
    private int initType(boolean isParseJson) {
        type = valueType();
        if (type == VALUE_TYPE_JSON) {
            if (!isParseJson) {
                type = VALUE_TYPE_STRING;
            }
        }
        return type;
    }

    private short valueSize() {
        short size = 0;
        switch (type) {
            case VALUE_TYPE_STRING:
                // Counts the encoded bytes plus one terminating NUL, so "ab" gives 3.
                size = (short) (value.toString() + '\0').getBytes().length;
                break;
            case VALUE_TYPE_CHAR:
                size = VALUE_SIZE_CHAR;
                break;
            case VALUE_TYPE_SHORT:
                size = VALUE_SIZE_SHORT;
                break;
            case VALUE_TYPE_INT:
                size = VALUE_SIZE_INT;
                break;
            case VALUE_TYPE_LONG:
                size = VALUE_SIZE_LONG;
                break;
            case VALUE_TYPE_JSON:
                size = (short) (json + '\0').getBytes().length;
                break;
            default:
                throw new IllegalArgumentException("Unsupported value type!");
        }
        return size;
    }

    private short valueType() {
        // Matches exact classes, so any other type, such as Float, Boolean or Byte, throws; a null
        // value fails here with a NullPointerException.
        Class valueClass = value.getClass();
        if (valueClass == Character.class) {
            return VALUE_TYPE_CHAR;
        } else if (valueClass == Short.class) {
            return VALUE_TYPE_SHORT;
        } else if (valueClass == Integer.class) {
            return VALUE_TYPE_INT;
        } else if (valueClass == Long.class) {
            return VALUE_TYPE_LONG;
        } else if (valueClass == String.class) {
            return VALUE_TYPE_STRING;
        } else if (valueClass == JSONObject.class) {
            return VALUE_TYPE_JSON;
        } else {
            throw new IllegalArgumentException("Unsupported value type!");
        }
    }

    private short valueDesc() {
        return join(type, size);
    }

    private short join(short type, short size) {
        // Example: an Integer has type 4 and size 4, giving (4 << 12) | 4 = 0x4004; the string
        // "ab" gives (0 << 12) | 3 = 0x0003.
        return (short) ((type << 12) | size);
    }

    private byte[] valueBytes() {
        byte[] bytes = new byte[0];
        switch (type) {
            case VALUE_TYPE_CHAR:
                bytes = ByteUtils.toBytes((Character) value);
                break;
            case VALUE_TYPE_SHORT:
                bytes = ByteUtils.toBytes((Short) value);
                break;
            case VALUE_TYPE_INT:
                bytes = ByteUtils.toBytes((Integer) value);
                break;
            case VALUE_TYPE_LONG:
                bytes = ByteUtils.toBytes((Long) value);
                break;
            case VALUE_TYPE_STRING:
                bytes = string2ByteArray(value.toString());
                break;
            case VALUE_TYPE_JSON:
                bytes = string2ByteArray(json);
                break;
            default:
                break;
        }
        return bytes;
    }

    private byte[] descBytes() {
        return ByteUtils.toBytes(desc);
    }

    public byte[] getBytes() {
        // The descriptor bytes come directly before the payload, so a reader gets type and length
        // from the first field.
        return ByteUtils.concat(descBytes(), valueBytes());
    }

    private byte[] string2ByteArray(String str) {
        byte[] tmp = new byte[0];
        try {
            // Appends the NUL terminator, the same one that valueSize counts in the size.
            String tmpString = str + '\0';
            int length = tmpString.getBytes("UTF-8").length;
            tmp = new byte[length];
            System.arraycopy(tmpString.getBytes(), 0, tmp, 0, length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    @Override
    public String toString() {
        // Shows the converted JSON text when there is one, else the raw value.
        return json != null ? json : value.toString();
    }



    /*
        -------------------- Debug Methods --------------------
     */

    public String content() {
        byte[] bytes = getBytes();
        StringBuilder builder = new StringBuilder();

        // Prints the first two bytes, taken as the descriptor, in hex.
        for (int i = 0; i < 2; i++) {
            builder.append("[");
            builder.append(String.format("0x%x", bytes[i]));
            builder.append("]");
        }

        int lastIndex = 2;
        if (type == VALUE_TYPE_STRING || type == VALUE_TYPE_JSON) {
            // For text types, reads size - 1 bytes after the descriptor, which is the text without
            // its NUL, and prints each decoded character; then lastIndex skips the NUL. Example:
            // "ab" with size 3 reads indexes 2 to 4 exclusive, giving 'a' and 'b', and lastIndex
            // becomes 5.
            lastIndex = 2 + size - 1;
            byte[] contentBytes = Arrays.copyOfRange(bytes, 2, lastIndex);
            char[] chars = new String(contentBytes).toCharArray();
            for (char c : chars) {
                builder.append("[");
                builder.append(c);
                builder.append("]");
            }
            lastIndex += 1;
        }
        // Numeric payloads, or any bytes after the text, are printed in hex.
        for (int i = lastIndex; i < bytes.length; i++) {
            builder.append("[");
            builder.append(String.format("0x%x", bytes[i]));
            builder.append("]");
        }

        return builder.toString();
    }

    /**
     * Prints every byte of getBytes in hex, with no decoding.
     */
    public String rawContent() {
        byte[] bytes = getBytes();
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append("[");
            builder.append(String.format("0x%x", b));
            builder.append("]");
        }
        return builder.toString();
    }

}
