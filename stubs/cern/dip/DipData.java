// Stand-in for the cern.dip library (not the real library): see README.md.
package cern.dip;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The data of one publish, read from its text: the time stamp in millis, then
 * fields as tag:type=value (arrays as tag:type[]=v1,v2,...), then optionally
 * !quality followed by the reason. No field and no quality means Uninitialized.
 */
public class DipData {

	/** The type names; the type code of a field is its index plus one, times ten for arrays. */
	private static final List<String> TYPES = Arrays.asList("bool", "byte", "short", "int", "long", "float", "double", "string");

	private static final Class<?>[] CLASSES = {boolean.class, byte.class, short.class, int.class, long.class, float.class, double.class, String.class};

	private LinkedHashMap<String, Integer> types = new LinkedHashMap<>();

	private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

	private DipTime time;

	private int quality;

	private String qualityString = "";

	DipData(String text) throws DipException {
		String[] words = text.trim().split("\\s+");
		try {
			time = new DipTime(Long.parseLong(words[0]));
			quality = words.length > 1 ? 1 : -1;
			for (int i = 1; i < words.length; i++) {
				if (words[i].startsWith("!")) {
					quality = Integer.parseInt(words[i].substring(1));
					qualityString = String.join(" ", Arrays.copyOfRange(words, i + 1, words.length));
					break;
				}
				int colon = words[i].indexOf(':');
				int equals = words[i].indexOf('=', colon);
				String type = words[i].substring(colon + 1, equals);
				boolean array = type.endsWith("[]");
				int code = TYPES.indexOf(array ? type.substring(0, type.length() - 2) : type) + 1;
				if (colon < 1 || code == 0) {
					throw new IllegalArgumentException("no field tag:type=value");
				}
				String value = words[i].substring(equals + 1);
				String tag = words[i].substring(0, colon);
				types.put(tag, array ? code * 10 : code);
				values.put(tag, array ? parseArray(code, value) : parse(code, value));
			}
		} catch (RuntimeException e) {
			throw new DipException("Malformed data '" + text + "': " + e.getMessage());
		}
	}

	private static Object parse(int code, String value) {
		switch (code) {
			case 1:
				if (!value.matches("true|false")) {
					throw new IllegalArgumentException("not a bool: " + value);
				}
				return Boolean.valueOf(value);
			case 2:
				return Byte.valueOf(value);
			case 3:
				return Short.valueOf(value);
			case 4:
				return Integer.valueOf(value);
			case 5:
				return Long.valueOf(value);
			case 6:
				return Float.valueOf(value);
			case 7:
				return Double.valueOf(value);
			default:
				return value;
		}
	}

	private static Object parseArray(int code, String value) {
		String[] parts = value.split(",");
		Object array = Array.newInstance(CLASSES[code - 1], parts.length);
		for (int i = 0; i < parts.length; i++) {
			Array.set(array, i, parse(code, parts[i]));
		}
		return array;
	}

	private Object get(String tag, int type) throws BadParameter, TypeMismatch {
		if (getValueType(tag) != type) {
			throw new TypeMismatch("Field " + tag + " is not of type " + type);
		}
		return values.get(tag);
	}

	public String[] getTags() {
		return types.keySet().toArray(new String[0]);
	}

	public int getValueType(String tag) throws BadParameter {
		Integer type = types.get(tag);
		if (type == null) {
			throw new BadParameter("No field " + tag);
		}
		return type;
	}

	public DipTime extractDipTime() {
		return time;
	}

	public int extractDataQuality() {
		return quality;
	}

	public String extractQualityString() {
		return qualityString;
	}

	public boolean extractBoolean(String tag) throws BadParameter, TypeMismatch {
		return (Boolean) get(tag, 1);
	}

	public byte extractByte(String tag) throws BadParameter, TypeMismatch {
		return (Byte) get(tag, 2);
	}

	public short extractShort(String tag) throws BadParameter, TypeMismatch {
		return (Short) get(tag, 3);
	}

	public int extractInt(String tag) throws BadParameter, TypeMismatch {
		return (Integer) get(tag, 4);
	}

	public long extractLong(String tag) throws BadParameter, TypeMismatch {
		return (Long) get(tag, 5);
	}

	public float extractFloat(String tag) throws BadParameter, TypeMismatch {
		return (Float) get(tag, 6);
	}

	public double extractDouble(String tag) throws BadParameter, TypeMismatch {
		return (Double) get(tag, 7);
	}

	public String extractString(String tag) throws BadParameter, TypeMismatch {
		return (String) get(tag, 8);
	}

	public boolean[] extractBooleanArray(String tag) throws BadParameter, TypeMismatch {
		return (boolean[]) get(tag, 10);
	}

	public byte[] extractByteArray(String tag) throws BadParameter, TypeMismatch {
		return (byte[]) get(tag, 20);
	}

	public short[] extractShortArray(String tag) throws BadParameter, TypeMismatch {
		return (short[]) get(tag, 30);
	}

	public int[] extractIntArray(String tag) throws BadParameter, TypeMismatch {
		return (int[]) get(tag, 40);
	}

	public long[] extractLongArray(String tag) throws BadParameter, TypeMismatch {
		return (long[]) get(tag, 50);
	}

	public float[] extractFloatArray(String tag) throws BadParameter, TypeMismatch {
		return (float[]) get(tag, 60);
	}

	public double[] extractDoubleArray(String tag) throws BadParameter, TypeMismatch {
		return (double[]) get(tag, 70);
	}

	public String[] extractStringArray(String tag) throws BadParameter, TypeMismatch {
		return (String[]) get(tag, 80);
	}
}
