package stubs.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server stand-in (see CloudServer): reads JSON into maps, lists, strings,
 * numbers (Double, Long) and booleans, and writes them back, so the stand-in needs no library.
 */
final class Json {
	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipSpace();
		if (json.mPos != text.length()) {
			throw json.error();
		}
		return value;
	}

	private Object value() {
		skipSpace();
		if (mPos >= mText.length()) {
			throw error();
		}
		char c = mText.charAt(mPos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			mPos++;
			if (!consume('}')) {
				do {
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
				} while (consume(','));
				expect('}');
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			mPos++;
			if (!consume(']')) {
				do {
					list.add(value());
				} while (consume(','));
				expect(']');
			}
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (mText.startsWith(word, mPos)) {
				mPos += word.length();
				return "null".equals(word) ? null : Boolean.valueOf(word);
			}
		}
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) != -1) {
			mPos++;
		}
		String num = mText.substring(start, mPos);
		try {
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (mPos < mText.length()) {
			char c = mText.charAt(mPos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\' && mPos < mText.length()) {
				char e = mText.charAt(mPos++);
				if (e == 'u' && mPos + 4 <= mText.length()) {
					sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
					mPos += 4;
				} else {
					int i = "nrtbf".indexOf(e);
					sb.append(i == -1 ? e : "\n\r\t\b\f".charAt(i));
				}
			} else {
				sb.append(c);
			}
		}
		throw error();
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private boolean consume(char c) {
		skipSpace();
		if (mPos < mText.length() && mText.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!consume(c)) {
			throw error();
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + mPos);
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) value) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value == null) {
			sb.append("null");
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
