/*
 * Round-trips bb through MessageNano. The first test sets some fields, including a nested bc,
 * writes them to bytes and reads them into a new instance. It then checks each value, that an
 * unset field stays null, and that writing again gives the same bytes. The second test feeds
 * hand-made bytes and checks that they survive unchanged while the field stays null.
 */
package com.google.a.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bbTest {

    @Test
    public void fieldsSurviveWriteAndRead() throws Exception {
        bb message = new bb();
        message.a = Boolean.TRUE;
        message.e = 2;
        message.f = new bc();
        message.f.a = 123456789012L;
        message.i = Boolean.FALSE;

        byte[] bytes = MessageNano.toByteArray(message);
        bb read = MessageNano.mergeFrom(new bb(), bytes);

        assertEquals(Boolean.TRUE, read.a);
        assertEquals(Integer.valueOf(2), read.e);
        assertEquals(Long.valueOf(123456789012L), read.f.a);
        assertEquals(Boolean.FALSE, read.i);
        assertNull(read.b);
        assertArrayEquals(bytes, MessageNano.toByteArray(read));
    }

    @Test
    public void outOfRangeEnumIsKeptAsUnknownField() throws Exception {
        // field 6 (tag 48) holding 7, which the enum does not accept
        byte[] bytes = {0x30, 0x07};

        bb read = MessageNano.mergeFrom(new bb(), bytes);

        assertNull(read.e);
        assertArrayEquals(bytes, MessageNano.toByteArray(read));
    }
}
