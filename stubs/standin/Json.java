// Stand-in for the app's backend: the small JSON reader and writer its server uses.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON as plain Java values: objects are LinkedHashMap<String,Object>, arrays ArrayList<Object>,
 * numbers Long (no fraction or exponent) or Double, and String, Boolean, null.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json parser = new Json(text);
		parser.ws();
		Object v = parser.value();
		parser.ws();
		if (parser.pos != parser.text.length()) {
			throw parser.error("trailing text");
		}
		return v;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private Object value() {
		if (pos >= text.length()) {
			throw error("end of text");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		case 't':
			word("true");
			return Boolean.TRUE;
		case 'f':
			word("false");
			return Boolean.FALSE;
		case 'n':
			word("null");
			return null;
		default:
			return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		pos++;
		ws();
		if (peek() == '}') {
			pos++;
			return m;
		}
		while (true) {
			ws();
			if (peek() != '"') {
				throw error("key expected");
			}
			String key = string();
			ws();
			expect(':');
			ws();
			m.put(key, value());
			ws();
			char c = next();
			if (c == '}') {
				return m;
			}
			if (c != ',') {
				throw error("',' or '}' expected");
			}
		}
	}

	private List<Object> array() {
		List<Object> a = new ArrayList<Object>();
		pos++;
		ws();
		if (peek() == ']') {
			pos++;
			return a;
		}
		while (true) {
			ws();
			a.add(value());
			ws();
			char c = next();
			if (c == ']') {
				return a;
			}
			if (c != ',') {
				throw error("',' or ']' expected");
			}
		}
	}

	private String string() {
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = next();
				switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("bad \\u escape");
					}
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
	}

	private Object number() {
		int start = pos;
		boolean fraction = false;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '.' || c == 'e' || c == 'E') {
				fraction = true;
			} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
				break;
			}
			pos++;
		}
		String n = text.substring(start, pos);
		if (n.length() == 0) {
			throw error("value expected");
		}
		try {
			if (!fraction) {
				return Long.valueOf(n);
			}
			return Double.valueOf(n);
		} catch (NumberFormatException e) {
			throw error("bad number " + n);
		}
	}

	private void word(String w) {
		if (!text.startsWith(w, pos)) {
			throw error(w + " expected");
		}
		pos += w.length();
	}

	private void ws() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private char next() {
		if (pos >= text.length()) {
			throw error("end of text");
		}
		return text.charAt(pos++);
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("'" + c + "' expected");
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + pos);
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			quote(sb, (String) v);
		} else if (v instanceof Map) {
			sb.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			List<Object> a = (List<Object>) v;
			for (int k = 0; k < a.size(); k++) {
				if (k > 0) {
					sb.append(',');
				}
				write(sb, a.get(k));
			}
			sb.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			// Double.toString always has a '.' or an exponent, so the reader sees a double again.
			sb.append(Double.toString(((Number) v).doubleValue()));
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v.toString());
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
