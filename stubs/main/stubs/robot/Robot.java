/*
 * Stand-in (stubs/): one robot vacuum as the app's code sees it through the iViewsClient library.
 * The real robot cannot be had here. It keeps what ../shared/DEVICE.md lists: uid, login password,
 * network and Wi-Fi-setup state, status bits, four timer slots, clock text and firmware versions,
 * and it applies the app's 4-byte command frames to its status. Plainest choices where the app's
 * callers leave a detail open: a command to power, steer or pick a mode clears an error; "start"
 * picks auto cleaning when no mode is set; standby clears the mode; the frame's status marker
 * (byte 1) is 0x01.
 */
package stubs.robot;

public class Robot {

	public static final String HIDDEN_SLOT = "00000000-0-0000-0000/";

	public final String uid;
	public String password = "888888";
	/** On the home network (answers searches and requests). */
	public boolean online;
	/** Waits for its Wi-Fi settings (SimpleConfig) before it can join the network. */
	public boolean waitingForSetup;
	boolean justJoined;
	public boolean loggedIn;
	public boolean connected;

	/** Work status: 0 standby, 1 working, 2 error, 3 returning to charger, 4 charging, 5 charged. */
	public int status;
	/** Mode code 1..6 (0 none), and the error code 1..9 shown in status 2. */
	public int mode;
	public int error;
	public boolean voice = true;
	public boolean mute;
	public boolean running;
	/** Area code: 0 = 120 m², 1 = 80 m², 2 = 30 m². */
	public int area;
	public boolean collision = true;
	/** 0 none, 1 forward, 2 back, 3 left, 4 right. */
	public int direction;

	public String clock = "";
	public String timers = HIDDEN_SLOT + HIDDEN_SLOT + HIDDEN_SLOT + HIDDEN_SLOT;
	public String firmware = "1.0.2";
	public String latestFirmware = "1.0.2";

	public Robot(String uid) {
		this.uid = uid;
	}

	/** The 6-byte status frame: 0x08, marker, status bits, mode bits, direction, XOR of 0..4. */
	public byte[] statusFrame() {
		byte[] f = new byte[6];
		f[0] = 0x08;
		f[1] = 0x01;
		f[2] = (byte) ((voice ? 0x80 : 0) | (mute ? 0x40 : 0) | (running ? 0x10 : 0) | (status & 0x0F));
		f[3] = (byte) ((area << 6) | (collision ? 0x20 : 0) | ((status == 2 ? error : mode) & 0x0F));
		f[4] = (byte) (direction << 5);
		f[5] = (byte) (f[0] ^ f[1] ^ f[2] ^ f[3] ^ f[4]);
		return f;
	}

	/** Applies a command frame (0x08, command, value, XOR of the three); false when it is not one. */
	public boolean apply(byte[] frame, int len) {
		if (len != 4 || frame.length < 4 || frame[0] != 0x08 || frame[3] != (byte) (frame[0] ^ frame[1] ^ frame[2])) {
			return false;
		}
		int value = frame[2];
		switch (frame[1]) {
		case 0x01:
			if (value < 0 || value > 6) {
				return false;
			}
			error = 0;
			if (value == 0) {
				standby();
			} else if (value == 1) {
				work(mode == 0 ? 2 : mode);
			} else if (value == 6) {
				direction = 0;
			} else {
				work(mode);
				direction = value - 1;
			}
			return true;
		case 0x07:
			if (value < 0 || value > 6) {
				return false;
			}
			error = 0;
			if (value == 0) {
				standby();
			} else {
				work(value);
				if (value == 6) {
					status = 3;
				}
			}
			return true;
		case 0x0F:
			voice = value == 1;
			return true;
		case 0x12:
			mute = value == 0;
			return true;
		case 0x19:
			if (value < 0 || value > 2) {
				return false;
			}
			area = value;
			return true;
		case 0x23:
			collision = value == 1;
			return true;
		default:
			return false;
		}
	}

	private void standby() {
		status = 0;
		mode = 0;
		running = false;
		direction = 0;
	}

	private void work(int mode) {
		this.mode = mode;
		status = 1;
		running = true;
		direction = 0;
	}
}
