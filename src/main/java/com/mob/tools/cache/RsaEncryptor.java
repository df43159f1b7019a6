/*
 * Encrypts bytes with raw RSA through BigInteger.modPow and a custom block layout. encrypt splits
 * the input into chunks of at most keyBits/8 - 11 bytes. modPowBlock pads each chunk to keyBits/8
 * bytes with padMessage and raises it to the exponent modulo the modulus. Each result is written
 * as a 4-byte big-endian length followed by its bytes.
 */
package com.mob.tools.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;

public class RsaEncryptor {

	private int keyBits;

	public RsaEncryptor(int keyBits) {
		this.keyBits = keyBits;
	}

	// pad an unencrypted message so that its total length is blockSize bytes
    // the first 5 bytes are ((byte) 0x01, and the length as an integer
    // in the following 4 bytes. That is followed by the payload. The totals make
    // up a byte array of blockSize. This assumes that the unpadded message
    // is guaranteed to be smaller than (or equal to) blockSize - 5 bytes.
    private byte[] padMessage(byte[] unpadded, int blockSize) throws Throwable {
    	int msl = unpadded.length;
        if (unpadded.length > (blockSize - 1)) {
        	throw new Throwable("Message too large");
        }

        byte[] padded = new byte[blockSize];
        padded[0] = 0x01;
        padded[1] = (byte) (msl >> 24);
        padded[2] = (byte) (msl >> 16);
        padded[3] = (byte) (msl >> 8);
        padded[4] = (byte) msl;

        // The payload is right-aligned at the end of the block and the bytes between header and
        // payload stay zero: blockSize 128 with a 10-byte message gives 0x01, length 00 00 00 0A,
        // 113 zero bytes, then the message.
        System.arraycopy(unpadded, 0, padded, blockSize - msl, msl);

        return padded;
    }

    // encrypts one padded block using java BigInteger
    private byte[] modPowBlock(byte[] unencryptedBlock, int offset, int length,
    		BigInteger exponent, BigInteger modulus, int blockSize) throws Throwable {
    	// Copies the chunk into its own array when it is not the whole input, since padMessage
    	// reads the full array.
    	if (unencryptedBlock.length != length || offset != 0) {
    		byte[] shorter = new byte[length];
    		System.arraycopy(unencryptedBlock, offset, shorter, 0, length);
    		unencryptedBlock = shorter;
    	}

    	byte[] paddedBlock = padMessage(unencryptedBlock, blockSize);
    	// The leading 0x01 makes the number positive and keeps leading zero bytes of the payload
    	// from being lost.
    	BigInteger encryptBI = new BigInteger(paddedBlock);

    	if (encryptBI.compareTo(modulus) > 0) {
    		throw new Throwable("the message must be smaller than the modulue");
    	}

    	// toByteArray is minimal two's-complement, so a block may be shorter than blockSize or one
    	// byte longer with a zero sign byte, which is why encrypt records each block's length.
    	return encryptBI.modPow(exponent, modulus).toByteArray();
    }

    public byte[] encrypt(byte[] srcBytes, BigInteger exponent, BigInteger modulus) throws Throwable {
    	// With keyBits 1024, blocks are 128 bytes with up to 117 payload bytes, so a 300-byte
    	// input is split into 117, 117 and 66.
    	int blockSize = keyBits / 8;
    	int bytesPerUnencryptedBlock = blockSize - 11;
    	ByteArrayOutputStream baOut = new ByteArrayOutputStream();
    	DataOutputStream dataOut = new DataOutputStream(baOut);
    	int offset = 0;
          
    	// Empty input writes nothing and returns an empty array.
    	while (srcBytes.length > offset) {
    		int unpaddedBlockSize = Math.min(srcBytes.length - offset, bytesPerUnencryptedBlock);

    		byte[] block = modPowBlock(srcBytes, offset, unpaddedBlockSize, exponent, modulus, blockSize);
            dataOut.writeInt(block.length);
            dataOut.write(block);
            offset += unpaddedBlockSize;
    	}
    	dataOut.close();

    	return baOut.toByteArray();
    }

}
