package jes.utils;

import jes.utils.third.DESEncrypter;

/** Decrypts stored passwords. */
public class EncryptUtil {

	/** The DES-decrypted text, or the text itself when it is not a cipher text (a plain password). */
	public static String decrypt(String cipherText) {
		String plain = DESEncrypter.decrypt(cipherText);
		return plain == null ? cipherText : plain;
	}
}
