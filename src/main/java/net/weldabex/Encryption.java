/*
 * Symmetric encryption of short strings with a key string. encrypt and decrypt share one format,
 * so text from encrypt is only readable by decrypt called with the same key string.
 */
package net.weldabex;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 with the SHA-256 of the key string as key; the Base64 text holds the 16-byte
 * IV followed by the cipher text.
 */
public class Encryption {
	/** text encrypted with key under a random IV, in the form decrypt reads; null when that fails. */
	public String encrypt(String key, String text) {
		try {
			// A fresh random IV on every call, so the same text under the same key gives different
			// output each time.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			// Hashing gives exactly 32 bytes, an AES-256 key, whatever the length of the key
			// string.
			byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			// copyOf puts the IV in the first 16 bytes and leaves room behind it for the cipher
			// text: a 5-byte text pads to 16 cipher bytes, giving 32 bytes and 44 Base64
			// characters.
			byte[] data = Arrays.copyOf(iv, 16 + sealed.length);
			System.arraycopy(sealed, 0, data, 16, sealed.length);
			// Base64.DEFAULT adds line breaks, so the result ends in a newline.
			return Base64.encodeToString(data, Base64.DEFAULT);
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
			return null;
		}
	}

	/** The plain text, or null when text cannot be decrypted with key. */
	public String decrypt(String key, String text) {
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are read back as the IV and the rest as cipher text, mirroring
			// encrypt; input shorter than 16 bytes makes doFinal throw, and the method returns
			// null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
			return null;
		}
	}
}
