/*
 * Stand-in for com.guo.android_extend.java.ExtByteArrayOutputStream of the android_extend camera
 * library (not served by any registry): a byte array output stream that hands out its internal
 * buffer without copying it.
 */
package com.guo.android_extend.java;

import java.io.ByteArrayOutputStream;

public class ExtByteArrayOutputStream extends ByteArrayOutputStream {

    /** The internal buffer; it may be longer than what was written (see size()). */
    public byte[] getByteArray() {
        return buf;
    }
}
