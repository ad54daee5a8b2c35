package apps.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Log;

/**
 * AES (ECB, PKCS5 padding) with a key given as hex text; the result is hex text. A key that is not
 * 16, 24 or 32 bytes of hex leaves the object without a key: encrypt then returns "".
 */
public class AESEncrypty {

	private static final String TAG = "AESEncrypty";

	private SecretKeySpec mKey;

	public AESEncrypty(String keyHex) {
		byte[] key = hexToBytes(keyHex);
		if (key != null && (key.length == 16 || key.length == 24 || key.length == 32)) {
			mKey = new SecretKeySpec(key, "AES");
		} else {
			Log.w(TAG, "no usable AES key; nothing is encrypted");
		}
	}

	public String encrypt(String plain) {
		if (mKey == null || plain == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			return NumberUtils.bytes2HexString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			Log.w(TAG, "encrypt failed: " + e.getMessage());
			return "";
		}
	}

	/** The bytes of a hex text, or null when it is not hex. */
	private static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
