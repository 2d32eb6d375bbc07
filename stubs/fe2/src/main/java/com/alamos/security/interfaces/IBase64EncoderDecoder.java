/*
 * Stand-in for the maker's FE2 library (not available): the Base64 coder that EncryptionController is given.
 */
package com.alamos.security.interfaces;

public interface IBase64EncoderDecoder {

	String encode(byte[] toEncode);

	byte[] decode(String toDecode);
}
