/*
 * Stand-in for the maker's FE2 library (not available): password-based symmetric encryption
 * (PBKDF2WithHmacSHA256 key of 256 bit, AES/CBC/PKCS5Padding, random salt and IV), Base64 through the
 * coder given to init.
 */
package com.alamos.security;

import com.alamos.security.interfaces.IBase64EncoderDecoder;

import de.jaldavo.firemergency.security.SymmetricEncryptionResult;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionController {

	private static final EncryptionController INSTANCE = new EncryptionController();
	private final SecureRandom random = new SecureRandom();
	private IBase64EncoderDecoder base64;

	public static EncryptionController getInstance() {
		return INSTANCE;
	}

	public void init(IBase64EncoderDecoder base64) {
		this.base64 = base64;
	}

	public SymmetricEncryptionResult encryptSymmetric(String password, String message, int iterations) throws GeneralSecurityException {
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, salt, iv, iterations).doFinal(message.getBytes(StandardCharsets.UTF_8));
		return new SymmetricEncryptionResult(base64.encode(iv), base64.encode(salt), base64.encode(encrypted));
	}

	public String decryptSymmetric(String password, String iv, String salt, String encryptedMessage, int iterations) throws GeneralSecurityException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, password, base64.decode(salt), base64.decode(iv), iterations).doFinal(base64.decode(encryptedMessage));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode, String password, byte[] salt, byte[] iv, int iterations) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
