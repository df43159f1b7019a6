/*
 * Static helpers for AES encryption and decryption with a 16-byte key, MD5 and SHA-1 digests,
 * lowercase hex encoding and URL encoding. String inputs become UTF-8 bytes and go to the
 * byte-array versions. For example, md5HexOfString runs through md5OfString, md5Bytes and
 * md5Stream before hexEncode, and encryptAesBase64 wraps encryptAesBytesFromString. Every AES path
 * gets its Cipher from getCipher, which tries the BC provider first and falls back to the platform
 * default. The digest helpers catch every failure, log it and return null, while the AES methods
 * return null only for null arguments and otherwise let cipher exceptions through.
 */
package com.mob.tools.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.ToolsLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

	/**
	 * Turns the key into UTF-8 bytes and decrypts through decryptAes, which fits the key to 16
	 * bytes, then reads the plaintext back as UTF-8; a null key or payload gives null.
	 */
	public static String decryptAesToString(String key, byte[] payload)
			throws UnsupportedEncodingException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException,
			ShortBufferException {
		if (key == null || payload == null) {
			return null;
		}
		payload = decryptAes(key.getBytes("UTF-8"), payload);
		return new String(payload, "UTF-8");
	}

	/**
	 * Writes the bytes from index s up to but not including e as two lowercase hex digits each, so
	 * {0x0A, (byte) 0xFF} with s=0 and e=2 gives "0aff"; a null array gives an empty string, and
	 * indices outside the array throw.
	 */
	public static String toHexRange(byte[] b, int s, int e) {
		StringBuffer buffer = new StringBuffer();
		if (b != null) {
			for (int i = s; i < e; i++) {	
				String hex = String.format("%02x", b[i]);
				buffer.append(hex);
			}
		}
		return buffer.toString();
	}

	/**
	 * Feeds the stream into MD5 in 1024-byte chunks until read returns -1; a null stream or any
	 * read or digest failure yields null, and the stream is left open for the caller.
	 */
	public static byte[] md5Stream(InputStream is) {
		byte[] digest = null;
		try {
			if (is != null) {
				byte[] bytes = new byte[1024];
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				int len = is.read(bytes);
				while (len != -1) {
					messageDigest.update(bytes, 0, len);
					len = is.read(bytes);
				}
				digest = messageDigest.digest();
			}
		} catch(Throwable t) {
			ToolsLog.getInstance().warn(t);
		}
		return digest;
	}
	
	public static byte[] sha1OfString(String src)
			throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		// Null and empty strings give null rather than the digest of zero bytes.
		if (TextUtils.isEmpty(src))	return null;
		byte[] sha1 = sha1(src.getBytes("utf-8"));
		return sha1;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the bytes, or null when the input is null or
	 * md5Bytes fails.
	 */
	public static String md5HexOfBytes(byte[] bytes) {
		if (bytes == null)
			return null;
		bytes = md5Bytes(bytes);
		String buffer = null;
		if (bytes != null)
			buffer = hexEncode(bytes);
		return buffer;
	}
	
	/**
	 * Unlike encryptAesWithKey, the key string is fitted to exactly 16 bytes, so any key length
	 * gives an AES-128 key.
	 */
	public static byte[] encryptAesBytesFromString(String key, String payload)
            throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            ShortBufferException {
        if (key == null || payload == null)
            return null;
        byte[] k = null;
        k = key.getBytes("UTF-8");
        // the key is zero-padded or truncated to 16 bytes
        byte[] k2 = new byte[16];
        // With a 5-byte key, bytes 5 to 15 stay zero; with a 20-byte key, only the first 16 are
        // used.
        System.arraycopy(k, 0, k2, 0, Math.min(k.length, 16));
        byte[] payloadBytes = payload.getBytes("UTF-8");
        SecretKeySpec spec = new SecretKeySpec(k2, "AES");
        String algo = "AES/EC" + "B/PKCS7P" + "adding";
        Cipher cipher = getCipher(algo, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        // getOutputSize sizes the buffer for the padded ciphertext, so a 20-byte payload gets 32
        // bytes; update writes what it can and doFinal appends the rest at the offset update
        // returned.
        byte[] result = new byte[cipher.getOutputSize(payloadBytes.length)];
        cipher.doFinal(result, cipher.update(payloadBytes, 0, payloadBytes.length, result, 0));
        return result;
    }
	
	public static byte[] sha1(byte[] src)
			throws NoSuchAlgorithmException {
		// Returns the 20-byte SHA-1 digest of the whole array.
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(src);
		return digest.digest();
	}
	
	public static byte[] encryptAesWithStringKey(byte[] key, String payload)
			throws UnsupportedEncodingException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException,
			ShortBufferException {
		// Only checks for nulls and converts the payload to UTF-8; the key bytes are passed on
		// unchanged.
		if (key == null || payload == null)
			return null;
		
		return encryptAesWithKey(key, payload.getBytes("UTF-8"));
	}

	/**
	 * The key is used as given, so its length must itself be a valid AES key size (16, 24 or 32
	 * bytes) or init throws InvalidKeyException; nulls are not checked here.
	 */
	public static byte[] encryptAesWithKey(byte[] key, byte[] payload)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException,
			ShortBufferException {
		byte[] keyBytes = key;
		SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
		String algo = "AES/EC" + "B/PKCS7P" + "adding";
		Cipher cipher = getCipher(algo, "BC");
		cipher.init(Cipher.ENCRYPT_MODE, spec);
		byte[] result = new byte[cipher.getOutputSize(payload.length)];
		cipher.doFinal(result, cipher.update(payload, 0, payload.length, result, 0));
		return result;
	}

	/**
	 * Goes through md5OfString, so any encoding or digest failure is logged there and this returns
	 * null.
	 */
	public static String md5HexOfString(String src) {
		if (src == null)
			return null;

		String buffer = null;
		byte[] bytes = md5OfString(src);
		if (bytes != null)
			buffer = hexEncode(bytes);
		return buffer;
	}

	/**
	 * Returns the ciphertext as Base64 with all line breaks removed, since Base64.DEFAULT inserts
	 * them every 76 characters; null arguments or any failure, which is logged, give null.
	 */
	public static String encryptAesBase64(String payload, String key) {
		String encryptedStr = null;
		if (payload != null && key != null) {
			try {
				byte[] encryBytes = encryptAesBytesFromString(key, payload);
				encryptedStr = Base64.encodeToString(encryBytes, Base64.DEFAULT);
				if(!TextUtils.isEmpty(encryptedStr) && encryptedStr.contains("\n"))
					encryptedStr =encryptedStr.replace("\n", "");
			} catch (Throwable t) {
				ToolsLog.getInstance().warn(t);
			}
		}
		return encryptedStr;
	}
	
	/**
	 * Hex-encodes the whole array; unlike toHexRange it throws on null because b.length is read
	 * first.
	 */
	public static String toHexString(byte[] b) {	
		return toHexRange(b, 0, b.length);
	}

	/**
	 * Fits the key to 16 bytes like encryptAesBytesFromString but uses the no-padding
	 * transformation, so the payload length must be a multiple of 16 and the returned array has
	 * the same length with no bytes removed.
	 */
	public static byte[] decryptAes(byte[] key, byte[] payload)
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException,
			ShortBufferException {
		if (key == null || payload == null)
			return null;

		byte[] decBytes = null;
		// the key is zero-padded or truncated to 16 bytes
		byte[] keyBytes = new byte[16];
		System.arraycopy(key, 0, keyBytes, 0, Math.min(
				key.length, 16));
		SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
		String algo = "AES/EC" + "B/NoP" + "adding";
		Cipher cipher = getCipher(algo, "BC");
		cipher.init(Cipher.DECRYPT_MODE, spec);
		byte[] out = new byte[cipher.getOutputSize(payload.length)];
		int offset = cipher.update(payload, 0, payload.length, out, 0);
		offset += cipher.doFinal(out, offset);

		decBytes = out;
		return decBytes;
	}

	/**
	 * URLEncoder writes spaces as '+', so those become "%20", for example "a b" gives "a%20b"; a
	 * literal '+' in the input is already encoded as "%2B" and is not touched.
	 */
	public static String urlEncode(String str, String charsetName)
			throws UnsupportedEncodingException {
		String encode = URLEncoder.encode(str, charsetName);
		if (!TextUtils.isEmpty(encode))
			encode =encode.replace("+", "%20");
		return encode;
    
	}

	/**
	 * Returns the 16-byte MD5 of the UTF-8 bytes, or null on null input or failure.
	 */
	public static byte[] md5OfString(String src) {
		if (src == null)
			return null;

		byte[] digest = null;
		try {
			digest = md5Bytes(src.getBytes("utf-8"));
		} catch(Throwable t) {
			ToolsLog.getInstance().warn(t);
		}
		return digest;
	}

	/**
	 * Builds the cipher from the named provider; if the name is empty, the provider is not
	 * installed or its getInstance fails, that failure is discarded and the default lookup is
	 * used, whose exceptions do propagate.
	 */
	private static Cipher getCipher(String algo, String prviderName)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = null;
		if (!TextUtils.isEmpty(prviderName)) {
			try {
				Provider p = Security.getProvider(prviderName);
				if (p != null) {
					cipher = Cipher.getInstance(algo, p);
				}
			} catch(Throwable t) {  }
		}

		if (cipher == null)	{
			cipher = Cipher.getInstance(algo);
		}
		return cipher;
	}

	/**
	 * Wraps the array in a stream so md5Stream can hash it; this catch also covers close and
	 * forces null on any failure.
	 */
	public static byte[] md5Bytes(byte[] src) {
		byte[] digest = null;
		try {
			if (src != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(src);
				digest = CryptoUtils.md5Stream(bais);
				bais.close();
			}
		} catch(Throwable t) {
			digest = null;
			ToolsLog.getInstance().warn(t);
		}
		return digest;
	}

	/**
	 * Same output as toHexRange over the whole array, without the null check.
	 */
	private static String hexEncode(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < bytes.length; i++) {
			String hex = String.format("%02x", bytes[i]);
			buffer.append(hex);
		}
		return buffer.toString();
	}

}
