package com.elvodex.billing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates strings with AES. The key is derived once from the package name and a device id and
 * then kept for the class, so later instances use it whatever their arguments.
 */
public class AESObfuscator {

	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";
	private static final int ITERATIONS = 1024;
	private static final int KEY_BITS = 128;

	private static final byte[] SALT = { 87, -12, 33, 101, -66, 14, 72, -95,
			5, 118, -40, 61, 29, -83, 104, -7, 46, -120, 90, 17 };
	private static final byte[] IV = { 19, -71, 64, 8, -115, 37, 122, -54, 3,
			-29, 88, 111, -102, 50, -16, 75 };

	/** The key kept for the class; null until the first instance is made. */
	private static SecretKey sKey = null;

	private final SecretKey mKey;

	public AESObfuscator(String packageName, String deviceId) {
		synchronized (AESObfuscator.class) {
			if (sKey == null) {
				sKey = deriveKey(packageName, deviceId);
			}
			mKey = sKey;
		}
	}

	/**
	 * True when a key is kept.
	 */
	public static synchronized boolean isReady() {
		return sKey != null;
	}

	/**
	 * Forgets the kept key, so the next instance derives it again.
	 */
	public static synchronized void reset() {
		sKey = null;
	}

	/**
	 * Encrypts the header and the original text and returns it as Base64 text.
	 */
	public String obfuscate(String original) {
		try {
			Cipher cipher = newCipher(Cipher.ENCRYPT_MODE);
			byte[] encrypted = cipher.doFinal((HEADER + original)
					.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Reverses obfuscate; throws ValidationException when the text was not made by obfuscate with
	 * this key.
	 */
	public String unobfuscate(String obfuscated) throws ValidationException {
		byte[] encrypted;
		try {
			encrypted = Base64.getDecoder().decode(obfuscated);
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		}
		String result;
		try {
			Cipher cipher = newCipher(Cipher.DECRYPT_MODE);
			result = new String(cipher.doFinal(encrypted),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		}
		if (!result.startsWith(HEADER)) {
			throw new ValidationException("Header not found (invalid data or key):"
					+ obfuscated);
		}
		return result.substring(HEADER.length());
	}

	private Cipher newCipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, mKey, new IvParameterSpec(IV));
		return cipher;
	}

	private static SecretKey deriveKey(String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory
					.getInstance(KEYGEN_ALGORITHM);
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId)
					.toCharArray(), SALT, ITERATIONS, KEY_BITS);
			SecretKey tmp = factory.generateSecret(spec);
			return new SecretKeySpec(tmp.getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
