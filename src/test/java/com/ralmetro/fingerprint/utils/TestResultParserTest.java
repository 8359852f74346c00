/*
 * Builds buffers with TestParamEncoder and checks what TestResultParser reads back. Each encode
 * call writes one token and value entry at the given offset and returns the offset after it, so
 * the calls chain. The first test round-trips int32, int64, float and byte-array entries. The
 * second shows that parseConfig stops at the first token it does not know, that parse returns null
 * for null input and an empty map for an empty array.
 */
package com.ralmetro.fingerprint.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmetro.fingerprint.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TestResultParserTest {

    @Test
    public void eachEntryKindRoundTripsThroughTheDelmarParser() {
        byte[] id = {1, 2, 3};
        // Two int32 entries at 8 bytes each, the int64 and float entries at 12 each, and
        // testEncodeSizeOfArray for the 3-byte array.
        byte[] data = new byte[8 + 12 + 12 + TestParamEncoder.testEncodeSizeOfArray(id.length) + 8];
        int offset = TestParamEncoder.encodeInt32(data, 0, 6000, -7);
        offset = TestParamEncoder.encodeInt64(data, offset, 6061, 0x123456789AL);
        offset = TestParamEncoder.encodeFloat(data, offset, 310038, 7.5f);
        offset = TestParamEncoder.encodeArray(data, offset, 6102, id, id.length);
        offset = TestParamEncoder.encodeInt32(data, offset, 6106, 1);
        // The offset chained through all five calls must land exactly on the end, proving the size
        // arithmetic matches the encoder.
        assertEquals(data.length, offset);

        // Values come back boxed by kind: Integer, Long, Float and byte[].
        HashMap<Integer, Object> result = TestResultParser.parse(Constants.GF_DELMAR, data);

        assertEquals(-7, result.get(6000));
        assertEquals(0x123456789AL, result.get(6061));
        assertEquals(7.5f, result.get(310038));
        assertArrayEquals(id, (byte[]) result.get(6102));
        assertEquals(1, result.get(6106));
    }

    @Test
    public void aParseEndsAtATokenItDoesNotKnow() {
        // Room for three 8-byte int32 entries.
        byte[] data = new byte[24];
        int offset = TestParamEncoder.encodeInt32(data, 0, 102, Constants.GF_DELMAR);
        offset = TestParamEncoder.encodeInt32(data, offset, 6091, 5);
        TestParamEncoder.encodeInt32(data, offset, 800, 10);

        HashMap<Integer, Object> config = TestResultParser.parseConfig(data);

        assertEquals(Constants.GF_DELMAR, config.get(102));
        // Parsing ends at 6091, so neither it nor the 800 entry after it appears.
        assertFalse(config.containsKey(6091));
        assertFalse(config.containsKey(800));
        assertNull(TestResultParser.parse(Constants.GF_DELMAR, null));
        assertTrue(TestResultParser.parse(Constants.GF_DELMAR, new byte[0]).isEmpty());
    }
}
