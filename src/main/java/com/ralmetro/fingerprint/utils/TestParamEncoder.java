package com.ralmetro.fingerprint.utils;

/**
 * Encodes test command parameters in the daemon's wire format: little-endian entries, one after
 * another, each starting with its int32 token.
 * int32: token, value (8 bytes). int64: token, value (12 bytes). float: token, size 4, IEEE value
 * (12 bytes). array: token, length, bytes (8 + length bytes).
 * Each encode method writes at offset and returns the offset just past its entry.
 */
public class TestParamEncoder {

    public static int testEncodeSizeOfArray(int length) {
        return 8 + length;
    }

    public static int encodeInt32(byte[] buffer, int offset, int token, int value) {
        offset = putInt(buffer, offset, token);
        return putInt(buffer, offset, value);
    }

    public static int encodeInt64(byte[] buffer, int offset, int token, long value) {
        offset = putInt(buffer, offset, token);
        offset = putInt(buffer, offset, (int) value);
        return putInt(buffer, offset, (int) (value >>> 32));
    }

    public static int encodeFloat(byte[] buffer, int offset, int token, float value) {
        offset = putInt(buffer, offset, token);
        offset = putInt(buffer, offset, 4);
        return putInt(buffer, offset, Float.floatToIntBits(value));
    }

    public static int encodeArray(byte[] buffer, int offset, int token, byte[] array, int length) {
        offset = putInt(buffer, offset, token);
        offset = putInt(buffer, offset, length);
        System.arraycopy(array, 0, buffer, offset, length);
        return offset + length;
    }

    private static int putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
        return offset + 4;
    }
}
