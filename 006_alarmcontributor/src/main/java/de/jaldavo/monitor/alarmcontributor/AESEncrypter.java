package de.jaldavo.monitor.alarmcontributor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the messages sent to the own port (AES/CBC, key from the SHA-256 hash of the password,
 * random IV in front of the cipher text, all Base64 encoded).
 */
public class AESEncrypter {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] encrypt(String message, String password) throws Exception {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(message.getBytes(StandardCharsets.UTF_8));
		byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
		return Base64.getEncoder().encode(all);
	}

	public static String decrypt(String message, String password) throws Exception {
		byte[] all = Base64.getDecoder().decode(message.trim());
		byte[] plain = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
