package com.selnorex.bleutils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Byte helpers for the commands BluetoothLeService builds and decoders for the frames the bracelet
 * sends. Numbers in a frame are little-endian (lowest byte first); times are the bracelet's
 * wall-clock seconds since 1970-01-01 00:00:00 (the clock setSynTime sets from the phone's local
 * date and time).
 * <ul>
 * <li>device number, 24 bytes: {@code 6E 01 04 c0..c19 8F}, 20 ASCII characters;</li>
 * <li>sport total, 20 bytes: {@code 6E 01 0F s0..s3 k0..k3 t0..t3 x x x x 8F}: steps, calories,
 * time of the total, 4 unused bytes;</li>
 * <li>sport detail, 21 or 19 bytes: {@code 6E 01 05 t0..t3 s0..s3 k0..k3 x.. 8F}: time of the
 * record, steps, calories, then 5 (or 3) unused bytes.</li>
 * </ul>
 * A total or detail frame whose time is 0 carries no record.
 */
public class ProtocolParser {

	private static Pedometer_TypeInfo.Pedometer_Type pedometerType = Pedometer_TypeInfo.Pedometer_Type.L11;

	public static void setPedometer_typeInfo(Pedometer_TypeInfo.Pedometer_Type type) {
		pedometerType = type;
	}

	/** Big-endian: [0] is the highest byte and [3] the lowest. */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** Every 8 characters of '0'/'1' give one byte, the first character being the highest bit. */
	public static byte[] binaryStr2Bytes(String bits) {
		byte[] bytes = new byte[bits.length() / 8];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		}
		return bytes;
	}

	/** "6E 01 15 ..."; an empty array gives "". */
	public static String binaryToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	/** The 20 characters of a device-number frame. */
	public static String parseDeviceDN(byte[] data) {
		return new String(data, 3, 20, Charset.forName("US-ASCII"));
	}

	/** Steps, calories and time of a sport total frame, or null when its time is 0. */
	public static SportsData parseSportTotalData(byte[] data) {
		int time = readInt(data, 11);
		if (time == 0) {
			return null;
		}
		SportsData sData = new SportsData();
		sData.steps = readInt(data, 3);
		sData.cal = readInt(data, 7);
		sData.time_stamp = time;
		return sData;
	}

	/** Time, steps and calories of a sport detail frame, or null when its time is 0. */
	public static SportsData parseSportDetailData(byte[] data) {
		int time = readInt(data, 3);
		if (time == 0) {
			return null;
		}
		SportsData sData = new SportsData();
		sData.time_stamp = time;
		sData.steps = readInt(data, 7);
		sData.cal = readInt(data, 11);
		return sData;
	}

	/** "yyyy-MM-dd HH:mm:ss" of a bracelet time (wall-clock seconds, so no zone is applied). */
	public static String timeStamp2format(int seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(seconds * 1000L));
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
				| (data[offset + 3] & 0xFF) << 24;
	}
}
