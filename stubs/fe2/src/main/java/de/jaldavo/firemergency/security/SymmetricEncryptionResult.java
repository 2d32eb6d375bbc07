/*
 * Stand-in for the maker's FE2 library (not available): result of a password-based symmetric encryption,
 * all parts Base64 encoded.
 */
package de.jaldavo.firemergency.security;

public class SymmetricEncryptionResult {

	private final String iv;
	private final String salt;
	private final String encryptedMessage;

	public SymmetricEncryptionResult(String iv, String salt, String encryptedMessage) {
		this.iv = iv;
		this.salt = salt;
		this.encryptedMessage = encryptedMessage;
	}

	public String getIv() {
		return iv;
	}

	public String getSalt() {
		return salt;
	}

	public String getEncryptedMessage() {
		return encryptedMessage;
	}
}
