package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/** DES encryption of stored passwords (Base64 text); both directions give null on failure. */
public class DESEncrypter {

	private static Logger logger = Logger.getLogger(DESEncrypter.class);

	private static final byte[] KEY = { 0x4f, 0x77, 0x6c, 0x2d, 0x44, 0x65, 0x73, 0x31 };

	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			logger.error("encrypt failed", e);
			return null;
		}
	}

	/** The plain text, or null when cipher is not a text this class encrypted. */
	public static String decrypt(String cipher) {
		if (cipher == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipher.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.debug("not a cipher text: " + e);
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "DES"));
		return c;
	}
}
