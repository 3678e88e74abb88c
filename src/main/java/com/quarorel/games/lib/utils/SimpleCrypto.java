/*
 * Encrypts and authenticates text under a seed string, and reverses it. encrypt and decrypt both
 * derive the AES key from the seed through encryptionKey and the MAC key from that key through
 * macKey. encrypt writes IV, ciphertext and tag into one array and Base64-encodes it. decrypt
 * splits that same layout, recomputes the tag over the IV and ciphertext and compares it first,
 * and only then decrypts. The static SecureRandom is the only state the calls share.
 */
package com.quarorel.games.lib.utils;

import com.badlogic.gdx.utils.Base64Coder;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of a text with a key derived from a seed string.
 * <p>
 * Format: Base64 on one line (no line breaks) of IV (16 bytes) + AES/CBC/PKCS5Padding
 * ciphertext + HMAC-SHA256 (32 bytes) of IV and ciphertext. The AES key is SHA-256 of the seed,
 * the MAC key SHA-256 of that key and a label. decrypt checks the MAC before decrypting, so a
 * wrong seed or damaged data always throws instead of returning garbage. Every call uses a fresh
 * random IV, so encrypting the same text twice gives different results. Uses only algorithms
 * present on every Android version and JVM.
 */
public final class SimpleCrypto {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String MAC = "HmacSHA256";
	private static final int IV_LENGTH = 16;
	private static final int MAC_LENGTH = 32;
	private static final String CHARSET = "UTF-8";

	/**
	 * A single generator shared by all calls and used only to draw IVs.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private SimpleCrypto() {
	}

	/**
	 * @param seed the secret the keys are derived from
	 * @param text the text to encrypt, read as UTF-8
	 * @return one line of Base64
	 * @throws Exception on a null argument or when the platform lacks the algorithms
	 */
	public static String encrypt(String seed, String text) throws Exception {
		if (text == null) throw new IllegalArgumentException("Nothing to encrypt");
		// The seed is checked inside encryptionKey, so a null seed fails before any random bytes
		// are drawn.
		byte[] encKey = encryptionKey(seed);

		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "AES"), new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal(text.getBytes(CHARSET));

		// Example: a 5-byte UTF-8 text pads to one 16-byte block, so out is 16 + 16 + 32 = 64
		// bytes, and its Base64 form is 88 characters.
		byte[] out = new byte[IV_LENGTH + cipherText.length + MAC_LENGTH];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
		// The IV and ciphertext already sit at the front of out, so the MAC reads only the first
		// IV_LENGTH + cipherText.length bytes, and the tag then fills the last 32.
		byte[] tag = mac(macKey(encKey), out, IV_LENGTH + cipherText.length);
		System.arraycopy(tag, 0, out, IV_LENGTH + cipherText.length, MAC_LENGTH);

		return new String(Base64Coder.encode(out));
	}

	/**
	 * @param seed the secret the text was encrypted with
	 * @param data a result of {@link #encrypt(String, String)}; surrounding whitespace is ignored
	 * @return the original text
	 * @throws Exception (IllegalArgumentException or GeneralSecurityException) on null or
	 *         malformed data, a wrong seed or any damage
	 */
	public static String decrypt(String seed, String data) throws Exception {
		if (data == null) throw new IllegalArgumentException("Nothing to decrypt");
		byte[] encKey = encryptionKey(seed);

		// Throws IllegalArgumentException when the text is not Base64.
		byte[] in = Base64Coder.decode(data.trim());
		// Example: 64 decoded bytes leave 64 - 16 - 32 = 16 bytes of ciphertext, one AES block.
		int cipherLength = in.length - IV_LENGTH - MAC_LENGTH;
		// CBC with PKCS5 padding always yields at least one whole 16-byte block. Zero, negative or
		// partial-block lengths are therefore refused here, before any slicing; a negative length
		// would otherwise break the array copies below.
		if (cipherLength <= 0 || cipherLength % 16 != 0) {
			throw new GeneralSecurityException("Encrypted data has a wrong length");
		}

		// The tag is recomputed from the received IV and ciphertext, so a wrong seed is caught
		// here rather than surfacing later as a padding error or as wrong text.
		byte[] expected = mac(macKey(encKey), in, IV_LENGTH + cipherLength);
		byte[] actual = new byte[MAC_LENGTH];
		System.arraycopy(in, IV_LENGTH + cipherLength, actual, 0, MAC_LENGTH);
		// Constant-time comparison.
		if (!MessageDigest.isEqual(expected, actual)) {
			throw new GeneralSecurityException("Wrong key or damaged data");
		}

		Cipher cipher = Cipher.getInstance(CIPHER);
		// The IV is read straight from the first 16 bytes of the input.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encKey, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, cipherLength);
		return new String(plain, CHARSET);
	}

	private static byte[] encryptionKey(String seed) throws Exception {
		if (seed == null) throw new IllegalArgumentException("No seed");
		// SHA-256 gives 32 bytes, so the key is a 256-bit AES key.
		return MessageDigest.getInstance("SHA-256").digest(seed.getBytes(CHARSET));
	}

	private static byte[] macKey(byte[] encKey) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(encKey);
		// Hashing the AES key together with a fixed label gives a MAC key that differs from the
		// AES key yet still follows from the seed alone.
		digest.update("SimpleCrypto-MAC".getBytes(CHARSET));
		return digest.digest();
	}

	/**
	 * Works on the first length bytes of data only, so encrypt can pass the buffer that still has
	 * empty room for the tag.
	 */
	private static byte[] mac(byte[] key, byte[] data, int length) throws Exception {
		Mac mac = Mac.getInstance(MAC);
		mac.init(new SecretKeySpec(key, MAC));
		mac.update(data, 0, length);
		return mac.doFinal();
	}
}
