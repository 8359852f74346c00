package com.ralmetro.fingerprint.utils;

import android.util.Log;

import com.ralmetro.fingerprint.Constants;

import java.util.HashMap;

/**
 * Parses a daemon result, the entries that TestParamEncoder writes, into a map from token to
 * value. This base parser knows the config tokens of command 5; DelmarTestResultParser knows the
 * Delmar tokens and hands the others back here.
 */
public class TestResultParser {
    private static final String TAG = "TestResultParser";

    /**
     * Delmar results (type GF_DELMAR) are read with DelmarTestResultParser, any other type with
     * this parser. Null data gives null.
     */
    public static HashMap<Integer, Object> parse(int type, byte[] data) {
        if (type == Constants.GF_DELMAR) {
            return new DelmarTestResultParser().parseAll(data);
        }
        return new TestResultParser().parseAll(data);
    }

    public static HashMap<Integer, Object> parseConfig(byte[] data) {
        return new TestResultParser().parseAll(data);
    }

    HashMap<Integer, Object> parseAll(byte[] data) {
        if (data == null) {
            return null;
        }
        HashMap<Integer, Object> result = new HashMap<Integer, Object>();
        int offset = 0;
        while (offset + 4 <= data.length) {
            int token = decodeInt32(data, offset);
            offset = parseData(result, data, token, offset + 4);
        }
        return result;
    }

    /**
     * Decodes the value of token at offset into data and returns the offset past it. A token it
     * does not know ends the parse, as the length of its value cannot be known.
     */
    protected int parseData(HashMap<Integer, Object> data, byte[] bytes, int token, int offset) {
        if (token == 100 || token == 101 || token == 102 || (token >= 800 && token <= 835)
                || token == 5200) {
            data.put(token, decodeInt32(bytes, offset));
            return offset + 4;
        }
        Log.w(TAG, "unknown token " + token + ", parse ends");
        return bytes.length;
    }

    protected static int decodeInt32(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    }

    protected static long decodeInt64(byte[] bytes, int offset) {
        return (decodeInt32(bytes, offset) & 0xffffffffL)
                | ((long) decodeInt32(bytes, offset + 4)) << 32;
    }

    protected static byte decodeInt8(byte[] bytes, int offset) {
        return bytes[offset];
    }

    protected static float decodeFloat(byte[] bytes, int offset, int size) {
        return Float.intBitsToFloat(decodeInt32(bytes, offset));
    }
}
