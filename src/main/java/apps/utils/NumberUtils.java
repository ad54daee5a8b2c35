package apps.utils;

/**
 * Bytes as hex text for the logs, and ints as bytes for the band's commands.
 */
public class NumberUtils {

	/** Upper-case hex, two digits a byte, no separator; "" for null. */
	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte v : b) {
				sb.append(String.format("%02X", v & 0xFF));
			}
		}
		return sb.toString();
	}

	/** Upper-case hex, two digits a byte, separated by spaces; "" for null. */
	public static String binaryToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte v : b) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(String.format("%02X", v & 0xFF));
			}
		}
		return sb.toString();
	}

	/** The four bytes of an int, most significant first: [3] is the low byte. */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
