/*
 * Stand-in for the fitness bracelet, a Bluetooth LE device that can't be had under Robolectric.
 * It lives in Robolectric's Bluetooth shadows: it advertises its name to every running LE scan,
 * serves the GATT service of the app's BluetoothLeService (UUIDs read from that class), takes the
 * connection and the notification handshake, and answers each command written to characteristic 1
 * with the frames util/DataParser reads, as notifications of characteristic 2, computed from its
 * own state: the stored sport records, the sleep records, the battery level and the device number.
 *
 * Commands and answers (frames 6E 01 <code> <parameters> 8F; numbers little-endian, times in the
 * bracelet's wall-clock seconds as ProtocolParser reads them):
 *   0F total        -> 6E 01 0F steps(4) kcal(4) time(4) 00*4 8F  (today's records; the app shows
 *                      the total's calories as they come, the details' divided by 1000)
 *   0B battery      -> 6E 01 00 level 8F
 *   12 01 / 12 02   -> 6E 01 12 N 00 00 00 8F (sport records) / 6E 01 15 M 00 00 00 8F (sleep)
 *   06 details      -> N x 6E 01 05 time(4) steps(4) cal(4) 00*5 8F, then ack 06
 *   31 sleep        -> M x 6E 01 13 type time(4) 8F, then ack 31
 *   32 mode         -> modes 1 and 2: ack 32 (the app goes on to the next mode); modes 3 and 4:
 *                      the 17-byte status frame 6E 01 14 .. [7]=mode .. 8F, which ends the chain
 *   04 device no.   -> 6E 01 04 <20 characters> 8F
 *   40 type hh mm days / 09 hh mm -> kept in / removed from alarms by time, then ack
 *   anything else   -> ack 6E 01 01 <code> 00 8F (34 time format, 15 clock, 0C person, 0A ...)
 */
package standin.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.selnorex.bleutils.BluetoothLeService;
import com.selnorex.bleutils.Pedometer_TypeInfo;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bracelet {
	/** How often a bracelet advertises, in the phone's (Robolectric's) clock. */
	static final long ADVERTISING_MS = 200;
	private static final List<Bracelet> NEARBY = new CopyOnWriteArrayList<Bracelet>();
	private static int air;

	public final String address;
	/** The 20-character device number (DN) the app binds and finds the bracelet by. */
	public final String deviceNumber;
	/** Raw battery level as the app reads it: 1 empty, 2..20, 21 charging. */
	public int battery = 20;
	/** False: it neither advertises nor answers a connection. */
	public boolean inRange = true;
	/** Connection attempts that fail next, as a phone's stack reports them (status 133, disconnected). */
	public int failedConnections;
	/** Detail frames lost on the way to the phone in the next detail transfer. */
	public int lostDetailFrames;
	/** Every command written to it, as hex text, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The alarms it holds: "HH:mm" -> "type days" (type 255 for "other"; days bit 0 Monday ... bit 6 Sunday). */
	public final Map<String, String> alarms = Collections.synchronizedSortedMap(new TreeMap<String, String>());
	/** {time, steps, calories} per stored sport record. */
	private final List<int[]> records = new ArrayList<int[]>();
	/** {type, time} per stored sleep record. */
	private final List<int[]> sleeps = new ArrayList<int[]>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic frames;

	/** A bracelet at this address (AA:BB:CC:DD:EE:FF) with this 20-character device number. */
	public Bracelet(String address, String deviceNumber) {
		this.address = address;
		this.deviceNumber = deviceNumber;
	}

	/** The phone's radio: forgets every bracelet and starts hearing those brought near. */
	public static void reset() {
		NEARBY.clear();
		final int now = ++air;
		BluetoothAdapter.getDefaultAdapter().enable();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (now != air)
					return;
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
						shadowOf(adapter).getLeScanCallbacks()))
					for (Bracelet bracelet : NEARBY)
						if (bracelet.inRange)
							scan.onLeScan(bracelet.device(), -60, new byte[0]);
				new Handler(Looper.getMainLooper()).postDelayed(this, ADVERTISING_MS);
			}
		});
	}

	/** Brings the bracelet near the phone. */
	public Bracelet near() {
		NEARBY.add(this);
		device();
		return this;
	}

	/** The advertised name: the app's prefix, then the last 5 characters of the device number. */
	public String name() {
		return Pedometer_TypeInfo.Pedometer_NamePrefix[Pedometer_TypeInfo.Pedometer_Type.L28T.ordinal()]
				+ deviceNumber.substring(15);
	}

	/** Stores a sport record (one hour's steps and calories). */
	public Bracelet record(LocalDateTime at, int steps, int calories) {
		records.add(new int[] { seconds(at), steps, calories });
		return this;
	}

	/** Stores a sleep record: type 16/17 mark falling asleep / waking, 0 deep, 1 light, 2 awake. */
	public Bracelet sleep(LocalDateTime at, int type) {
		sleeps.add(new int[] { type, seconds(at) });
		return this;
	}

	static int seconds(LocalDateTime at) {
		return (int) at.toEpochSecond(ZoneOffset.UTC);
	}

	private BluetoothDevice device() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name());
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		return device;
	}

	/** The app's connectGatt reached this bracelet: serve the service and report the connection. */
	private void connected(final BluetoothGatt newGatt) {
		if (!inRange)
			return;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		if (failedConnections > 0) {
			failedConnections--;
			final BluetoothGattCallback failed = shadow.getGattCallback();
			main.post(() -> failed.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
			return;
		}
		BluetoothGattService service = new BluetoothGattService(uuid("UUID_SERVICE"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic commands = new BluetoothGattCharacteristic(uuid("UUID_CHARACTERISTIC_1"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(uuid("UUID_CHARACTERISTIC_2"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notified.addDescriptor(new BluetoothGattDescriptor(uuid("UUID_CHARACTERISTIC_2_CONFIG_DESCRIPTOR"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(commands);
		service.addCharacteristic(notified);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notified);
		final BluetoothGattCallback appCallback = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				appCallback.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				appCallback.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				appCallback.onDescriptorRead(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				appCallback.onCharacteristicWrite(g, c, status);
				if (c.getUuid().equals(uuid("UUID_CHARACTERISTIC_1")))
					command(c.getValue());
			}
		});
		gatt = newGatt;
		app = appCallback;
		frames = notified;
		// Posted: the app assigns connectGatt's result before the connection is reported.
		main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
	}

	/** Whether the app holds a connection to it that it has not closed. */
	public boolean connected() {
		return gatt != null && !shadowOf(gatt).isClosed();
	}

	private void command(byte[] c) {
		StringBuilder hex = new StringBuilder();
		for (byte b : c)
			hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
		received.add(hex.toString());
		if (c.length < 4 || c[0] != 0x6E || c[1] != 0x01 || c[c.length - 1] != (byte) 0x8F)
			return;
		int code = c[2] & 0xFF;
		switch (code) {
		case 0x0F:
			int steps = 0, calories = 0;
			int dayStart = seconds(LocalDate.now().atStartOfDay());
			for (int[] r : records)
				if (r[0] >= dayStart && r[0] < dayStart + 86400) {
					steps += r[1];
					calories += r[2];
				}
			send(frame(0x0F, le(steps), le(calories / 1000), le(seconds(LocalDateTime.now())), new byte[4]));
			break;
		case 0x0B:
			send(frame(0x00, new byte[] { (byte) battery }));
			break;
		case 0x12:
			boolean sport = c[3] == 1;
			send(frame(sport ? 0x12 : 0x15, new byte[] { (byte) (sport ? records.size() : sleeps.size()), 0, 0, 0 }));
			break;
		case 0x06:
			for (int i = lostDetailFrames; i < records.size(); i++)
				send(frame(0x05, le(records.get(i)[0]), le(records.get(i)[1]), le(records.get(i)[2]), new byte[5]));
			lostDetailFrames = 0;
			send(ack(0x06));
			break;
		case 0x31:
			for (int[] s : sleeps)
				send(frame(0x13, new byte[] { (byte) s[0] }, le(s[1])));
			send(ack(0x31));
			break;
		case 0x32:
			send(c[3] == 1 || c[3] == 2 ? ack(0x32) : frame(0x14, new byte[] { 0, 0, 0, 0, c[3], 0, 0, 0, 0, 0, 0, 0, 0 }));
			break;
		case 0x04:
			send(frame(0x04, deviceNumber.getBytes(StandardCharsets.US_ASCII)));
			break;
		case 0x40:
			alarms.put(String.format("%02d:%02d", c[4], c[5]),
					(c[3] & 0xFF) + " " + String.format("%8s", Integer.toBinaryString(c[6] & 0xFF)).replace(' ', '0'));
			send(ack(code));
			break;
		case 0x09:
			alarms.remove(String.format("%02d:%02d", c[3], c[4]));
			send(ack(code));
			break;
		default:
			send(ack(code));
			break;
		}
	}

	/** One notification of characteristic 2, posted as the radio delivers it. */
	private void send(final byte[] frame) {
		main.post(() -> {
			frames.setValue(frame);
			app.onCharacteristicChanged(gatt, frames);
		});
	}

	private static byte[] ack(int code) {
		return frame(0x01, new byte[] { (byte) code, 0 });
	}

	private static byte[] frame(int type, byte[]... parts) {
		int length = 4;
		for (byte[] part : parts)
			length += part.length;
		byte[] frame = new byte[length];
		frame[0] = 0x6E;
		frame[1] = 0x01;
		frame[2] = (byte) type;
		int at = 3;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, frame, at, part.length);
			at += part.length;
		}
		frame[length - 1] = (byte) 0x8F;
		return frame;
	}

	private static byte[] le(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** The app's own UUID constants, so the two sides cannot differ. */
	static UUID uuid(String name) {
		try {
			Field field = BluetoothLeService.class.getDeclaredField(name);
			field.setAccessible(true);
			return (UUID) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
