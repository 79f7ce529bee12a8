/*
 * Part of the stand-in for the app's backend server (see StandInServer): writes the JSON the
 * server answers and reads the JSON the app uploads in its parameters. The JDK has no JSON.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
	private final String text;

	private Json(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/** An object from keys and values: Strings are quoted, numbers, booleans and Json kept. */
	public static Json obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return new Json(write(map));
	}

	public static Json array(List<?> items) {
		return new Json(write(items));
	}

	private static String write(Object value) {
		if (value == null)
			return "null";
		if (value instanceof Json || value instanceof Number || value instanceof Boolean)
			return value.toString();
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(quote(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(write(item));
			}
			return sb.append(']').toString();
		}
		return quote(value.toString());
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** Reads JSON text into Maps, Lists, Strings, Doubles, Booleans and nulls. */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		Object value = r.value();
		r.space();
		if (r.pos != text.length())
			throw new IllegalArgumentException("JSON ends at " + r.pos);
		return value;
	}

	private static class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void space() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		char next() {
			space();
			if (pos >= s.length())
				throw new IllegalArgumentException("JSON ends early");
			return s.charAt(pos);
		}

		void expect(char c) {
			if (next() != c)
				throw new IllegalArgumentException("'" + c + "' expected at " + pos);
			pos++;
		}

		Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				if (next() == '}') {
					pos++;
					return map;
				}
				do {
					String key = string();
					expect(':');
					map.put(key, value());
				} while (comma());
				expect('}');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				pos++;
				if (next() == ']') {
					pos++;
					return list;
				}
				do {
					list.add(value());
				} while (comma());
				expect(']');
				return list;
			}
			if (c == '"')
				return string();
			int start = pos;
			while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0)
				pos++;
			String word = s.substring(start, pos);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			return Double.valueOf(word);
		}

		boolean comma() {
			if (next() == ',') {
				pos++;
				return true;
			}
			return false;
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (s.charAt(pos) != '"') {
				char c = s.charAt(pos++);
				if (c == '\\') {
					char e = s.charAt(pos++);
					if (e == 'u') {
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
					} else {
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
					}
				} else {
					sb.append(c);
				}
			}
			pos++;
			return sb.toString();
		}
	}
}
