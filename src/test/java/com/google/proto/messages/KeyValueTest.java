/*
 * Reads a hand-made byte array into a KeyValue with MessageNano.mergeFrom and checks that both the
 * message and its copy() serialize back to exactly those bytes.
 */
package com.google.proto.messages;

import static org.junit.Assert.assertArrayEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

/**
 * A KeyValue read from the wire writes the same bytes back, unknown fields included.
 */
public class KeyValueTest {

    @Test
    public void readAndWrittenBack() throws Exception {
        byte[] bytes = {
                0x0A, 0x03, 'k', 'e', 'y',      // field 1: "key"
                0x12, 0x02, 'v', '1',           // field 2: "v1"
                0x18, 0x05                      // field 3 (unknown): varint 5
        };
        KeyValue read = MessageNano.mergeFrom(new KeyValue(), bytes);
        assertArrayEquals(bytes, MessageNano.toByteArray(read));
        // Shows that copy() keeps the unknown field 3 as well as the known ones.
        assertArrayEquals(bytes, MessageNano.toByteArray(read.copy()));
    }
}
