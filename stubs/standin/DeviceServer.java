package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the cloud server and the devices behind it: it listens on 127.0.0.1 at the cloud
 * ports of the device types (5100 plug and plug86, 5099 detector and air, 5089 O2, 5108 heater,
 * 5120 clean water, 5130 clean body, 5210 wall switch), reads the frames the app's command
 * builders write and answers each with the reply frame its parsers expect, sent back to the
 * sender. Frames: 24 24, type, length (2, low first), command (| 0x80 from the cloud), data, 0,
 * 23 23; data starts with [6][phone MAC][6][device MAC][password length][password]. The wall
 * switch puts a 0 before the length and a second MAC after the first; its "433" frames carry
 * source and target MAC before the length. Replies carry the ack code of the app's command
 * maps (| 0x80), then [6][device MAC] (wall switch: [6][MAC][6][node MAC]) and the payload; a
 * "433" reply keeps the 433 layout (source and target swapped, ack at byte 18, data from 19).
 * A command missing from the app's maps gets no reply: the app's matcher would throw on it.
 * Each device (by MAC) is made on first contact with plain defaults and keeps what set commands
 * sent: power, modes, name, clock, sharing, tasks (the bytes the app sent), motion and scene
 * data; state(mac) gives that live map (keys as in the code, e.g. "power", "task", "cutdown",
 * "name"; sensor values such as "pm25" may be put there too). The password sent at first
 * contact is kept; a later different one gets the password-error ack 0x19. History and sensor
 * values are made up. announce() sends a LAN find reply to the app's find socket (port 6830),
 * since the find broadcast itself never reaches loopback; configAck() sends an SCI module's
 * Wi-Fi configuration ack to the app's configuration socket (port 6820).
 */
public final class DeviceServer {
	private static final int[] PORTS = {5100, 5099, 5089, 5108, 5120, 5130, 5210};
	private static final int PLUG = 5, DETECTOR = 6, AIR = 7, O2 = 8, PLUG86 = 9, WARM = 10, WALL = 11, WATER = 12,
			BODY = 13;
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final byte[] OK = {1, 1};
	private static final byte[] CUTDOWN = {1, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0}, INTERVAL = {1, 1, 2, 0, 0, 2, 0, 0},
			PROGRAM = {0, 0};
	private static final int[] AIR_TIMER = {0, 1800, 3600, 7200, 14400, 18000, 21600, 25200, 28800}; // timer codes 0..8
	private static final String[] BODY_KEYS = {"model", "tempSetting", "traffic", "wind", "seat", "location", "light"};
	private static final Map<Integer, Integer> ACKS = new HashMap<>();

	static {
		int[] plug = {0, 1, 0x20, 0x23, 0x21, 0x23, 0x26, 0x27, 0x1C, 0x1D, 0x40, 0x41, 0x4A, 0x4B, 0x5C, 0x5D, 0x4C,
				0x4D, 0x4E, 0x4F, 0x56, 0x57, 0x58, 0x59, 0x30, 0x50, 0x32, 0x51, 0x34, 0x35, 0x52, 0x39, 0x53, 0x3B,
				0x3C, 0x3D, 0x44, 0x55, 0x46, 0x47, 0x54, 0x43};
		acks(PLUG, plug);
		acks(PLUG86, plug);
		acks(PLUG86, 0x02, 0x03, 0x5A, 0x5B, 0x62, 0x63);
		acks(WALL, plug);
		acks(WALL, 0x20, 0x21, 0x02, 0x03, 0x62, 0x63, 0x80, 0x01, 0xA8, 0x55, 0xE0, 0x63, 0x50, 0x51);
		ACKS.remove(WALL << 8 | 0x21);
		acks(WARM, plug);
		acks(WARM, 0x20, 0x01, 0x21, 0x01, 0x30, 0x32, 0x31, 0x32, 0x33, 0x35, 0x36, 0x37, 0x28, 0x29, 0x02, 0x03);
		ACKS.remove(WARM << 8 | 0x32);
		int[] sensor = {0x40, 0x41, 0x45, 0x46, 0x0D, 0x0E, 0x01, 0x02, 0x47, 0x48, 0x03, 0x04, 0x05, 0x06};
		acks(DETECTOR, Arrays.copyOf(sensor, 8));
		acks(AIR, sensor);
		acks(AIR, 0x49, 0x4A);
		acks(O2, sensor);
		acks(O2, 0x4D, 0x4E, 0x4F, 0x50);
		acks(WATER, 0, 1, 0x20, 0x21, 0x24, 0x25, 0x26, 0x27, 0x22, 0x23);
		acks(BODY, 0x80, 0x01, 0x89, 0x0A);
		for (int c = 0x8D; c <= 0x99; c += 2) {
			acks(BODY, c, c + 1 - 0x80);
		}
	}

	private final List<DatagramSocket> sockets = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();

	private static void acks(int type, int... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			ACKS.put(type << 8 | pairs[i], pairs[i + 1]);
		}
	}

	/** Binds all the ports on 127.0.0.1 and serves each on a daemon thread. */
	public static DeviceServer start() {
		DeviceServer server = new DeviceServer();
		try {
			for (int port : PORTS) {
				server.sockets.add(new DatagramSocket(new InetSocketAddress("127.0.0.1", port)));
			}
		} catch (IOException e) {
			server.stop();
			throw new UncheckedIOException(e);
		}
		for (DatagramSocket socket : server.sockets) {
			Thread t = new Thread(() -> server.serve(socket), "standin-" + socket.getLocalPort());
			t.setDaemon(true);
			t.start();
			server.threads.add(t);
		}
		return server;
	}

	/** Closes the sockets; the app's requests then time out. */
	public void stop() {
		for (DatagramSocket socket : sockets) {
			socket.close();
		}
		// the ports are free again only once the threads waiting on them have left
		for (Thread t : threads) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		new CountDownLatch(1).await();
	}

	/** The live state of the device with this MAC ("aa:bb:cc:dd:ee:ff"), or null if it never called. */
	public Map<String, Object> state(String mac) {
		return devices.get(mac.toLowerCase());
	}

	/** Sends the LAN find reply of a device (type byte as in the frames, e.g. 5 plug) to the app's find socket. */
	public void announce(int type, String mac, String name) throws IOException {
		byte[] m = new byte[6];
		String[] parts = mac.split(":");
		for (int i = 0; i < 6; i++) {
			m[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		byte[] n = name.getBytes(GB2312);
		byte[] block = type == WALL ? cat(new byte[]{6}, m, new byte[]{6}, m) : cat(new byte[]{6}, m);
		byte[] p = cat(type == WALL ? new byte[0] : new byte[]{0}, new byte[]{(byte) n.length}, n, new byte[]{0});
		byte[] f = frame(type, 0x0A, block, p);
		sockets.get(0).send(new DatagramPacket(f, f.length, new InetSocketAddress("127.0.0.1", 6830)));
	}

	/**
	 * Sends the Wi-Fi configuration ack of an SCI module (command 8 after 24 24 FE, then its MAC)
	 * to the app's configuration socket (port 6820), since the configuration frames that the app
	 * sends to the module's port 6820 cannot reach the stand-in.
	 */
	public void configAck(String mac) throws IOException {
		byte[] m = new byte[6];
		for (int i = 0; i < 6; i++) {
			m[i] = (byte) Integer.parseInt(mac.split(":")[i], 16);
		}
		byte[] f = frame(0xFE, 0x08, m, new byte[0]);
		sockets.get(0).send(new DatagramPacket(f, f.length, new InetSocketAddress("127.0.0.1", 6820)));
	}

	private void serve(DatagramSocket socket) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				byte[] reply = handle(Arrays.copyOf(in.getData(), in.getLength()));
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				}
			} catch (IOException | RuntimeException e) {
				// closed by stop(), or a frame the stand-in cannot read: no reply
			}
		}
	}

	private synchronized byte[] handle(byte[] b) {
		if (b.length < 9 || b[0] != 0x24 || b[1] != 0x24) {
			return null;
		}
		int type = b[2];
		boolean v433 = type == WALL && b.length != le16(b, 4) + 9;
		int cmd = v433 ? b[18] & 0xFF : type == WALL ? b[6] & 0x7F : type == BODY ? b[5] & 0xFF : b[5] & 0x7F;
		byte[] d = Arrays.copyOfRange(b, v433 ? 19 : type == WALL ? 7 : 6, b.length - 3);
		Integer ack = ACKS.get(type << 8 | cmd);
		if (v433) {
			byte[] p = wall433(cmd, device(mac(b, 10), type, null), d);
			return ack == null ? null : frame433(type, ack | 0x80, part(b, 10, 6), part(b, 4, 6), p);
		}
		boolean macFirst = type == BODY && cmd == 0x89 || type == PLUG86 && (cmd == 0x5A || cmd == 0x62);
		int at = macFirst ? 0 : 7;
		byte[] block = part(d, at, 7);
		at += 7;
		if (type == WALL) {
			block = cat(block, part(d, at, 7));
			at += 7;
		}
		String pwd = null;
		if (!macFirst && type != BODY) {
			pwd = new String(d, at + 1, d[at], StandardCharsets.ISO_8859_1);
			at += 1 + d[at];
		}
		byte[] r = Arrays.copyOfRange(d, at, d.length);
		Map<String, Object> s = device(mac(block, block.length - 6), type, pwd);
		if (pwd != null && !"".equals(s.get("pwd")) && !pwd.equals(s.get("pwd"))) {
			return ack == null ? null : frame(type, 0x19 | 0x80, block, new byte[]{1, 0});
		}
		byte[] p = common(type, cmd, s, type == WALL && r.length >= 2 ? Arrays.copyOfRange(r, 2, r.length) : r);
		if (p == null) {
			switch (type) {
			case PLUG:
			case PLUG86:
				p = plug(type, cmd, s, r);
				break;
			case DETECTOR:
			case AIR:
			case O2:
				p = sensor(type, cmd, s, r);
				break;
			case WARM:
				p = warm(cmd, s, r);
				break;
			case WALL:
				p = wall(cmd, s, r);
				break;
			case WATER:
				p = water(cmd, s, r);
				break;
			case BODY:
				p = body(cmd, s, r);
				break;
			}
		}
		return ack == null ? null : frame(type, ack | 0x80, block, p == null ? OK : p);
	}

	private Map<String, Object> device(String mac, int type, String pwd) {
		return devices.computeIfAbsent(mac, k -> {
			Map<String, Object> s = new ConcurrentHashMap<>();
			s.put("type", type);
			s.put("pwd", pwd == null ? "" : pwd);
			return s;
		});
	}

	/** Name, clock, sharing and use: the same for all but the clean body, by two sets of command codes. */
	private static byte[] common(int type, int cmd, Map<String, Object> s, byte[] r) {
		boolean sensor = type == DETECTOR || type == AIR || type == O2;
		if (type == BODY) {
			return null;
		} else if (cmd == (sensor ? 0x01 : 0x40)) {
			s.put("clock", part(r, 1, 7));
		} else if (cmd == (sensor ? 0x0D : 0x4A)) {
			s.put("name", new String(r, 1, r[0] & 0xFF, GB2312));
		} else if (cmd == (sensor ? 0x05 : 0x4E)) {
			s.put("shared", (int) r[1]);
		} else if (cmd == (sensor ? 0x03 : 0x4C)) {
			return new byte[]{1, (byte) i(s, "shared", 1)};
		} else if (cmd == 0x58 && !sensor) {
			s.put("usable", r[1] == 0 ? 1 : 0);
		} else {
			return null;
		}
		return OK;
	}

	private static byte[] plug(int type, int cmd, Map<String, Object> s, byte[] r) {
		switch (cmd) {
		case 0x00:
			return new byte[]{1, 2}; // online state WORKNORMAL, read from the last payload byte
		case 0x20:
		case 0x21:
			s.put("power", cmd == 0x20 ? 1 : 0);
			s.put("task", 0);
			return new byte[]{1, (byte) (cmd == 0x20 ? 2 : 0)};
		case 0x26:
			return new byte[]{1, (byte) (i(s, "power", 0) == 1 ? 2 : 0)};
		case 0x44:
			return cat(new byte[]{1, (byte) i(s, "task", 0)}, bytes(s, "cutdown", CUTDOWN), bytes(s, "interval", INTERVAL),
					bytes(s, "program", PROGRAM));
		case 0x56:
			return new byte[]{1, (byte) type};
		case 0x5A:
		case 0x62:
			s.put("remote", cmd == 0x5A ? 1 : 0);
			return OK;
		default:
			return tasks(cmd, s, "", r, new byte[]{1});
		}
	}

	/** Countdown, program and interval tasks of a plug or of one wall switch channel. */
	private static byte[] tasks(int cmd, Map<String, Object> s, String ch, byte[] r, byte[] head) {
		int task = i(s, "task" + ch, 0);
		switch (cmd) {
		case 0x30:
			return cat(head, new byte[]{(byte) (task == 1 ? 1 : 0)}, bytes(s, "cutdown" + ch, CUTDOWN));
		case 0x32:
			return cat(head, new byte[]{(byte) (task == 2 ? 1 : 0), 0, 0, 0, 0}, bytes(s, "program" + ch, PROGRAM));
		case 0x34:
			return cat(head, new byte[]{(byte) (task == 3 ? 1 : 0)}, bytes(s, "interval" + ch, INTERVAL));
		case 0x52:
			r = r.clone();
			System.arraycopy(r, 3, r, 8, 4); // the countdown starts with its whole time left
			s.put("cutdown" + ch, r);
			s.put("task" + ch, 1);
			break;
		case 0x53:
			s.put("program" + ch, r);
			s.put("task" + ch, anyEnabled(r) ? 2 : task == 2 ? 0 : task);
			break;
		case 0x3C:
			s.put("interval" + ch, r);
			s.put("task" + ch, 3);
			break;
		default:
			return null;
		}
		return OK;
	}

	private static boolean anyEnabled(byte[] program) {
		for (int k = 2; k + 7 < program.length; k += 8) {
			if (program[k] == 1) {
				return true;
			}
		}
		return false;
	}

	private static byte[] sensor(int type, int cmd, Map<String, Object> s, byte[] r) {
		switch (cmd) {
		case 0x40:
			return new byte[]{4, 1, 0, 0, 0}; // online flag, read 4th from the payload's end
		case 0x47:
			s.put("op" + r[1], (int) r[2]);
			return OK;
		case 0x49:
			s.put("filter", 0);
			return OK;
		case 0x4D:
		case 0x4F:
			return history(r, cmd == 0x4F);
		case 0x45:
			break;
		default:
			return null;
		}
		if (type == O2) {
			// the timer's time left: its option 1 is half an hour, option k > 1 is k - 1 hours
			int flags = i(s, "shared", 1), timer = i(s, "op4", 0);
			for (int f = 1; f <= 4; f++) {
				flags |= (i(s, "op" + f, 0) != 0 ? 1 : 0) << f;
			}
			return cat(new byte[]{12, (byte) flags, (byte) i(s, "op4", 0), (byte) i(s, "spo2", 98), (byte) i(s, "pulse", 75)},
					le(i(s, "o2Total", 3600), 4), le(i(s, "o2Timer", timer < 2 ? 1800 * timer : 3600 * (timer - 1)), 4));
		}
		byte[] values = cat(le(i(s, "pm25", 35), 2), le(i(s, "hcho", 5), 2), le(i(s, "voc", 10), 2),
				le(i(s, "temp", 235), 2), le(i(s, "humidity", 45), 2), le(i(s, "voltage", 100), 2),
				new byte[]{(byte) i(s, "level", 1)});
		if (type == DETECTOR) {
			return cat(new byte[]{13}, values);
		}
		int bits = i(s, "shared", 1) << 6 | (i(s, "op7", 1) != 0 ? 0x80 : 0);
		for (int f = 0; f <= 5; f++) {
			bits |= (i(s, "op" + f, 0) != 0 ? 1 : 0) << f;
		}
		return cat(new byte[]{25}, values, new byte[]{(byte) bits, (byte) (i(s, "op8", 0) != 0 ? 1 : 0),
				(byte) i(s, "op7", 1), (byte) i(s, "op8", 0)}, le(AIR_TIMER[Math.min(i(s, "op8", 0), 8)], 4), // seconds left
				le(i(s, "filter", 100), 4));
	}

	/**
	 * Three made-up O2 records on the asked date (query type 0: on the three days up to it; type 1,
	 * one day, whose records are begin/end pairs: four).
	 */
	private static byte[] history(byte[] r, boolean total) {
		LocalDate day = LocalDate.of(le16(r, 5), r[7], r[8]);
		int n = r[1] == 1 ? 4 : 3;
		byte[] p = {7, r[3], 1, r[3], 2, (byte) n, 0, (byte) n}; // page, last page, record count
		for (int k = 0; k < n; k++) {
			LocalDate d = r[1] == 0 ? day.minusDays(k) : day;
			byte[] value = total ? le(3600 * (k + 1), 4) : new byte[]{(byte) (97 - k), (byte) (72 + k)};
			p = cat(p, value, le(d.getYear(), 2), new byte[]{(byte) d.getMonthValue(), (byte) d.getDayOfMonth(),
					(byte) (r[1] == 0 ? 12 : 8 + 4 * k), 0, 0});
		}
		return p;
	}

	private static byte[] warm(int cmd, Map<String, Object> s, byte[] r) {
		switch (cmd) {
		case 0x00:
			int flags = 1 | i(s, "power", 0) << 1 | i(s, "led", 1) << 2 | i(s, "auto", 0) << 3;
			int seconds = new int[]{0, 1800, 5400, 10800, 18000, 25200}[Math.min(i(s, "countdown", 0), 5)];
			byte[] cd = le(seconds, 4);
			return cat(new byte[]{11, (byte) flags, 0, 0}, le(i(s, "temp", 26), 2),
					new byte[]{(byte) i(s, "step", 1), 0, cd[3], cd[2], cd[1], cd[0]});
		case 0x20:
		case 0x21:
			s.put("power", cmd == 0x20 ? 1 : 0);
			return new byte[]{1, (byte) (cmd == 0x20 ? 2 : 0)};
		case 0x30:
		case 0x31:
			s.put("led", cmd == 0x30 ? 1 : 0);
			return new byte[]{1, (byte) i(s, "led", 1)};
		case 0x33:
		case 0x34:
			s.put("auto", cmd == 0x33 ? 1 : 0);
			return new byte[]{1, (byte) i(s, "auto", 0)};
		case 0x36:
			s.put("step", (int) r[1]);
			break;
		case 0x28:
			s.put("temp", le16(r, 1));
			break;
		case 0x52:
			s.put("countdown", (int) r[0]);
			break;
		case 0x53:
			s.put("program", r);
			break;
		case 0x44:
			byte[] program = bytes(s, "program", PROGRAM);
			return cat(new byte[]{1, (byte) (anyEnabled(program) ? 2 : 1)}, new byte[13], program);
		}
		return null;
	}

	private static byte[] wall(int cmd, Map<String, Object> s, byte[] r) {
		int ch = r.length >= 2 ? r[1] : 0, state = i(s, "power", 0);
		switch (cmd) {
		case 0x00:
		case 0x26:
			return new byte[]{1, (byte) (i(s, "channels", 3) - 1), 1, (byte) state};
		case 0x20:
			s.put("power", ch & 7);
			return new byte[]{1, (byte) (ch & 7)};
		case 0x44:
			byte[] p = {3};
			for (int c = 0; c < 3; c++) {
				p = cat(p, new byte[]{(byte) i(s, "task" + c, 0), (byte) (state >> c & 1)}, bytes(s, "cutdown" + c, CUTDOWN),
						bytes(s, "interval" + c, INTERVAL), bytes(s, "program" + c, PROGRAM));
			}
			return p;
		case 0x52:
		case 0x53:
		case 0x3C:
			r = Arrays.copyOfRange(r, 4, r.length); // [1][channel][1][1] before the task bytes
			break;
		}
		return tasks(cmd, s, String.valueOf(ch), r, new byte[]{1, (byte) ch, 1});
	}

	/**
	 * The wall switch "433" frames, addressed to a node (or the gateway itself). A node's on/off
	 * bits are the "power" of its first-version frames; the 0x80 and 0xA8 replies start with the
	 * node's own reply id (request id + 1), motion and scene data start at once.
	 */
	private static byte[] wall433(int cmd, Map<String, Object> s, byte[] r) {
		switch (cmd) {
		case 0x80:
			if (r.length >= 4) {
				s.put("power", r[3] & 7);
			}
			return new byte[]{(byte) 0x81, (byte) i(s, "channels", 3), 1, (byte) i(s, "power", 0)};
		case 0xA8:
			return cat(new byte[]{(byte) 0xA9}, wall(0x44, s, r));
		case 0xE0:
			return new byte[]{(byte) 0xE1, 0};
		case 0x52:
			byte[] m = {r[1], r[3], (byte) (r[5] == 1 ? 0 : 1)};
			m = cat(m, part(r, 7, 6), part(r, 14, 6), new byte[]{r[21]});
			for (int k = 22; k + 7 < r.length; k += 8) {
				m = cat(m, part(r, k + 1, 7));
			}
			s.put("motion", m);
			break;
		case 0x50:
			byte[] scene = {r[3]};
			for (int k = 4; k + 7 < r.length; k += 8) {
				scene = cat(scene, part(r, k + 1, 7));
			}
			s.put("scene" + r[1], scene);
			break;
		case 0x54:
			return r.length == 0 ? bytes(s, "motion", new byte[16]) : bytes(s, "scene" + r[0], new byte[1]);
		}
		return OK;
	}

	private static byte[] water(int cmd, Map<String, Object> s, byte[] r) {
		switch (cmd) {
		case 0x00:
			return cat(new byte[]{33, 1, 0, (byte) i(s, "inletTemp", 20), (byte) i(s, "level", 1)},
					le(i(s, "rawTds", 150), 2), le(i(s, "pureTds", 10), 2), le(Float.floatToIntBits(i(s, "used", 100000)), 4),
					le(i(s, "filterTime", 180), 2), le(Float.floatToIntBits(2f), 4), le(Float.floatToIntBits(1f), 4),
					new byte[8], new byte[]{(byte) i(s, "outletTemp", 25), (byte) i(s, "waterType", 0), 0});
		case 0x20:
			s.put("level", (int) r[1]);
			return OK;
		case 0x24:
			byte[] p = {48};
			for (int k = 0; k < 12; k++) {
				p = cat(p, le(new int[]{100, 30, 2}[k % 3] * 1000, 4)); // millilitres: total, month, day
			}
			return p;
		case 0x22:
			return cat(new byte[]{12}, le(180, 2), le(180, 2), le(365, 2), le(365, 2), new byte[]{90, 80, 70, 60});
		}
		return null;
	}

	private static byte[] body(int cmd, Map<String, Object> s, byte[] r) {
		if (cmd == 0x89) {
			s.put("registered", 1);
		}
		if (cmd == 0x80 || cmd == 0x89) {
			return cat(new byte[]{21, (byte) i(s, "state", 1), 0, (byte) i(s, "traffic", 1)}, le(i(s, "temp", 365), 4),
					new byte[]{(byte) i(s, "wind", 1), (byte) i(s, "seat", 1), (byte) i(s, "location", 1),
							(byte) i(s, "light", 1), (byte) i(s, "tempSetting", 1)},
					le(i(s, "downTime", 0), 4), le(i(s, "upTime", 0), 4));
		} else if (cmd >= 0x8D && cmd <= 0x99) {
			s.put(BODY_KEYS[(cmd - 0x8D) / 2], (int) r[2]); // [0][1][value]
		}
		return null;
	}

	private static byte[] frame(int type, int fun, byte[] block, byte[] payload) {
		int n = 9 + block.length + payload.length;
		byte[] f = new byte[n];
		f[0] = f[1] = 0x24;
		f[2] = (byte) type;
		f[3] = (byte) (n - 8);
		f[4] = (byte) ((n - 8) >> 8);
		f[5] = (byte) fun;
		System.arraycopy(block, 0, f, 6, block.length);
		System.arraycopy(payload, 0, f, 6 + block.length, payload.length);
		f[n - 2] = f[n - 1] = 0x23;
		return f;
	}

	private static byte[] frame433(int type, int fun, byte[] source, byte[] target, byte[] data) {
		return cat(new byte[]{0x24, 0x24, (byte) type, 0}, source, target, le(data.length + 1, 2), new byte[]{(byte) fun}, data,
				new byte[]{0, 0x23, 0x23});
	}

	private static String mac(byte[] b, int at) {
		return String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[at], b[at + 1], b[at + 2], b[at + 3], b[at + 4], b[at + 5]);
	}

	private static byte[] part(byte[] b, int at, int len) {
		return Arrays.copyOfRange(b, at, at + len);
	}

	private static byte[] cat(byte[]... parts) {
		byte[] out = new byte[0];
		for (byte[] p : parts) {
			int n = out.length;
			out = Arrays.copyOf(out, n + p.length);
			System.arraycopy(p, 0, out, n, p.length);
		}
		return out;
	}

	private static byte[] le(int v, int n) {
		byte[] b = new byte[n];
		for (int k = 0; k < n; k++) {
			b[k] = (byte) (v >> 8 * k);
		}
		return b;
	}

	private static int le16(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
	}

	private static int i(Map<String, Object> s, String key, int def) {
		return ((Number) s.getOrDefault(key, def)).intValue();
	}

	private static byte[] bytes(Map<String, Object> s, String key, byte[] def) {
		return (byte[]) s.getOrDefault(key, def);
	}
}
